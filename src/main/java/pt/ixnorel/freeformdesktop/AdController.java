/*
 * Gathers consent and then starts ads for one activity. gatherConsent fetches consent info into
 * consentInfo and, depending on the codes returned by c(), either opens the form through
 * showConsentForm or goes straight to initAdsAndLoad. When the form is dismissed, its callback
 * re-checks c() and may reopen the form. initAdsAndLoad calls MobileAds.a, then loadRewardedAd and
 * the banner AdView's b() as the two enable flags allow. consentInfo is shared by these callbacks,
 * so gatherConsent has to run before showConsentForm can be reached.
 */
package pt.ixnorel.freeformdesktop;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import q3.c_2;
import q3.d_2;

import v1.b_2;

public class AdController {

    AdHost adHost;
    Activity activity;
    AdView adView;
    String adUnitId;
    /**
     * Assigned only in gatherConsent and read by its callback and by the form-dismissal callback;
     * it stays null until gatherConsent runs.
     */
    c_2 consentInfo;
    /**
     * Holds the most recently delivered rewarded ad; set back to null when its full-screen
     * callback fires b() or c(), just before the next load starts.
     */
    c2.a_2 rewardedAd;
    ViewGroup bannerContainer;
    /**
     * Both flags are fixed at construction and decide whether initAdsAndLoad requests a rewarded
     * ad, a banner, or both; hideBanner also checks bannerEnabled.
     */
    boolean rewardedEnabled;
    boolean bannerEnabled;

    public interface AdHost {

    }

    public AdController(Activity activity, AdView adView, ViewGroup bannerContainer, AdHost adHost, String adUnitId, boolean rewardedEnabled, boolean bannerEnabled) {
        this.activity = activity;
        this.adView = adView;
        this.adHost = adHost;
        this.adUnitId = adUnitId;
        this.rewardedEnabled = rewardedEnabled;
        this.bannerEnabled = bannerEnabled;
        this.bannerContainer = bannerContainer;
    }

    private void initAdsAndLoad() {
        MobileAds.a(activity, new v1.c_2() {
            @Override
            public void a(b_2 initializationStatus) {
            }
        });

        if (rewardedEnabled) {
            loadRewardedAd();
        }

        // The request is built from an empty builder and only goes to the banner; loadRewardedAd
        // builds its own.
        p1.g_2 adRequest = new p1.g_2.a_2().g();

        if (bannerEnabled) {
            adView.b(adRequest);
        }
    }

    private void showConsentForm() {
        q3.f_2.b(
            activity,
            new q3.f_2.b_2() {
                @Override
                public void b(q3.b_2 consentForm) {
                    consentForm.a(
                        activity,
                        new q3.b_2.a_2() {
                            @Override
                            public void a(q3.e_2 formError) {
                                // After the form closes, ads start only when c() reports 3; the form shows again only while c() reports 2.
                                if (consentInfo.c() == 3) {
                                    initAdsAndLoad();
                                }
                                else
                                if (consentInfo.c() == 2) {
                                    showConsentForm();
                                }
                            }
                        });
                }
            },
            new q3.f_2.a_2() {
                @Override
                public void a(q3.e_2 formError) {
                    // If the form fails to load, ads start anyway and the form is not retried.
                    initAdsAndLoad();
                }
            });
    }

    private void loadRewardedAd() {
        // A new callback is created for each load and attached to the ad that load delivers, so
        // every delivered ad starts the next load when b() or c() fires.
        p1.k_2 fullScreenContentCallback = new p1.k_2() {
            @Override
            public void b() {
                rewardedAd = null;
                loadRewardedAd();
            }

            @Override
            public void c(p1.b_2 adError) {
                rewardedAd = null;
                loadRewardedAd();
            }
        };

        c2.a_2.b(
                activity,
                adUnitId,
                new p1.g_2.a_2().g(),
                new c2.b_2() {
                    // A failed load does nothing, so no further rewarded ad is requested until
                    // loadRewardedAd is called again.
                    @Override
                    public void a(p1.l_2 loadAdError) {
                    }

                    @Override
                    public void b(Object ad) {
                        onRewardedAdLoaded((c2.a_2) ad);
                    }

                    public void onRewardedAdLoaded(c2.a_2 ad) {
                        rewardedAd = ad;
                        ad.c(fullScreenContentCallback);
                    }
                });
    }

    public void destroyAdView() {
        if (adView != null) {
            adView.a();
        }
    }

    public void hideBanner() {
        // Android views may only be changed on the UI thread, so the removal is posted there and
        // this method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerEnabled) {
                    bannerContainer.removeView(adView);
                }
            }
        });
    }

    public void gatherConsent() {
        // Request parameters from an empty builder, with nothing set.
        d_2 requestParameters = new d_2.a_2().a();

        consentInfo = q3.f_2.a(activity);
        consentInfo.b(
            activity,
            requestParameters,
            new c_2.b_2() {
                @Override
                public void a() {
                    // status 2 shows the consent form, 1 or 3 start the ads
                    if (consentInfo.a()) {
                        if (consentInfo.c() == 2) {
                            showConsentForm();
                            consentInfo.d();
                        }
                        else
                        if (consentInfo.c() == 1
                                || consentInfo.c() == 3) {
                            initAdsAndLoad();
                            consentInfo.d();
                        }
                        else
                        if (consentInfo.c() == 0) {
                            consentInfo.d();
                        }
                    }
                    else
                    if (consentInfo.c() == 1
                            || consentInfo.c() == 3) {
                        // Reached only when a() is false; code 2 has no branch here, so in that
                        // case neither the form nor the ads start.
                        initAdsAndLoad();
                        consentInfo.d();
                    }
                    else
                    if (consentInfo.c() == 0) {
                        consentInfo.d();
                    }
                }
            },
            new c_2.a_2() {
                // A failed consent-info request is ignored, so initAdsAndLoad is never reached on
                // that path.
                @Override
                public void a(q3.e_2 formError) {
                }
            });
    }

}
