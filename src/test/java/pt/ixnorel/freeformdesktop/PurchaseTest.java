/*
 * Exercises the purchase path under Robolectric. A freshly generated RSA key pair signs purchase
 * JSON with SHA1withRSA, as PurchaseVerifier expects, and a BillingManager built with its public
 * key is fed the purchase. The test then checks the activity's stored flag and its ad views.
 * Further tests cover the purchase button, PurchaseVerifier's edge cases, and the ads loading with
 * and without a consent form.
 */
package pt.ixnorel.freeformdesktop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The remove-ads purchase, and the ads behind consent. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Purchase JSON for the remove_ads product, used as the signed data throughout.
     */
    static final String BOUGHT = "{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,\"purchaseToken\":\"token\"}";

    /**
     * Set up at field initialisation, so each test starts from a resumed activity whose own
     * billing manager uses the resource key.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick in tests.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    static String publicKey(KeyPair keyPair) {
        // Base64 of the key's X.509 encoding, the form PurchaseVerifier decodes.
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    static Purchase signed(String json, PrivateKey key) throws Exception {
        // Uses the same algorithm and UTF-8 bytes as PurchaseVerifier, so a signature from the
        // matching private key verifies.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    @Test
    public void aSignedPurchaseIsAcknowledgedAndTheAdsGoForGood() throws Exception {
        KeyPair keyPair = keyPair();
        // A second manager built with the generated public key reports to the same activity, so
        // verification uses a key this test controls.
        new BillingManager("remove_ads", publicKey(keyPair), activity, activity).init();
        Purchase purchase = signed(BOUGHT, keyPair.getPrivate());
        d_2.testPurchase(purchase);
        assertTrue(purchase.e());
        assertTrue(activity.isPurchased());
        // onPurchased has stored the flag, and the banner's view has been detached.
        assertNull(activity.adController.adView.getParent());

        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a restart, the stored flag alone hides the banner: no consent information is
        // gathered and no banner ad loads.
        assertNull(restarted.adController.consentInfo);
        assertNull(restarted.adController.adView.getParent());
        assertFalse(restarted.adController.adView.loaded);
    }

    @Test
    public void aPurchaseWithABadSignatureIsNotReported() throws Exception {
        new BillingManager("remove_ads", publicKey(keyPair()), activity, activity).init();
        // Signed with the private key of a different pair, so verification fails.
        Purchase purchase = signed(BOUGHT, keyPair().getPrivate());
        d_2.testPurchase(purchase);
        // The invalid purchase is reported by a toast, and the flag stays unset.
        assertEquals("Error: invalid purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.e());
        assertFalse(activity.isPurchased());
    }

    @Test
    public void thePurchaseButtonLaunchesTheFlowOnceTheDetailsArriveAndLeavesItUnpaid() {
        activity.findViewById(ViewIds.purchasesBtn).performClick();
        // The first click comes before the product details arrive, so no flow starts.
        assertFalse(activity.billingManager.billingClient.flowLaunched);
        // Two seconds of main-looper time let the pending details arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(ViewIds.purchasesBtn).performClick();
        assertTrue(activity.billingManager.billingClient.flowLaunched);
        // Launching the flow alone buys nothing, so the banner stays loaded.
        assertFalse(activity.isPurchased());
        assertTrue(activity.adController.adView.loaded);
    }

    @Test
    public void theVerifierRefusesEmptyInputChangedDataAndABadKey() throws Exception {
        KeyPair keyPair = keyPair();
        Purchase purchase = signed(BOUGHT, keyPair.getPrivate());
        // The untouched purchase verifies.
        assertTrue(PurchaseVerifier.verifyPurchase(publicKey(keyPair), purchase.a(), purchase.d()));
        assertFalse(PurchaseVerifier.verifyPurchase("", purchase.a(), purchase.d()));
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey(keyPair), "", purchase.d()));
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey(keyPair), purchase.a(), ""));
        // Changing the signed data breaks the signature and gives false rather than an exception.
        assertFalse(PurchaseVerifier.verifyPurchase(publicKey(keyPair), purchase.a().replace("token", "t"), purchase.d()));
        // A key that cannot be parsed throws instead of returning false.
        assertThrows(IOException.class, () -> PurchaseVerifier.verifyPurchase("bm90IGEga2V5", purchase.a(), purchase.d()));
    }

    @Test
    public void theAdsLoadAtTheStartAndARewardedAdAgainOnceDismissed() {
        assertTrue(activity.adController.adView.loaded);
        c2.a_2 shown = activity.adController.rewardedAd;
        // Firing the shown ad's full-screen callback must leave a new rewarded ad in place of the
        // old one.
        shown.fullScreenContentCallback.b();
        assertNotNull(activity.adController.rewardedAd);
        assertNotSame(shown, activity.adController.rewardedAd);
    }

    @Test
    public void withConsentRequiredTheFormShowsAndTheAdsLoadAfterIt() {
        q3.c_2 consent = q3.f_2.a(activity);
        // Changed before a second activity is set up, which is expected to see a form to show.
        consent.status = 2;
        consent.formAvailable = true;
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // By the end of setup, the status has moved from 2 to 3 and both ads have loaded.
        assertEquals(3, consent.c());
        assertTrue(second.adController.adView.loaded);
        assertNotNull(second.adController.rewardedAd);
    }
}
