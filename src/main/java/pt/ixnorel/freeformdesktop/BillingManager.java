/*
 * Wraps the in-app billing client for a single product id. init builds the client with a
 * purchase-update listener and connects. On a connection result of 0 it queries that product's
 * details, which reach productDetailsList 2000 ms later through PurchaseListUpdater. Unless the
 * listener already reports a purchase, it also scans purchase history. Purchases are verified
 * against publicKey with PurchaseVerifier before the listener is told, and purchases whose e() is
 * false get an acknowledge request.
 */
package pt.ixnorel.freeformdesktop;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class BillingManager {

	d_2 billingClient;
	String publicKey;
	String productId;
	PurchaseListener listener;
	/**
	 * Filled only by PurchaseListUpdater and cleared whenever a product-details response arrives;
	 * purchaseProduct searches it.
	 */
	List productDetailsList = new LinkedList();
	Activity activity;
	/**
	 * Bound to the main looper, so the delayed list update runs on the UI thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface PurchaseListener {
		void onPurchased();
		boolean isPurchased();
	}

	public BillingManager(String p_productId, String p_publicKey, Activity p_activity, PurchaseListener p_listener) {
		this.productId = p_productId;
		this.publicKey = p_publicKey;
		this.listener = p_listener;
		this.activity = p_activity;
	}

	public void init() {
		buildBillingClient();
	}

	public void endConnection() {
		if (billingClient != null) {
			billingClient.b();
		}
	}

	public void restorePurchases() {
		// Does nothing before init() has built the client; results go to onPurchasesQueried.
		if (billingClient != null) {
			billingClient.h(com.android.billingclient.api.q_2.a()
					.b("inapp")
					.a(),
					(result, list) -> onPurchasesQueried(result, list)
			);
		}
	}

	public void startConnection() {
		billingClient.i(new f_2() {
			@Override
			public void a(h_2 p_billingResult) {
				// response code 0 means OK
				if (p_billingResult.b() == 0) {
					queryProductDetails();
					
					// History is scanned only when the listener does not already report the
					// product as purchased.
					if (!listener.isPurchased()) {
						queryOwnedPurchases();
					}
				} else {
					Toast.makeText(activity.getApplicationContext(), "Error " + p_billingResult.a() ,Toast.LENGTH_SHORT).show();	
				}
			}
			
			@Override
			public void b() {
			}
		});
	}

	public boolean isReady() {
		// billingClient is assigned only in buildBillingClient, so init() must run before this and
		// before startConnection.
		return billingClient.c();
	}

	public void purchaseProduct() {
		// Does nothing until product details have been posted into productDetailsList. Only the
		// first entry matching productId is launched.
		for (Object p : productDetailsList) {
			j_2 productDetails = (j_2) p;
			if (productDetails.b().equals(productId)) {
				launchPurchaseFlow(productDetails);
				
				break;
			}
		}
	}

	private void buildBillingClient() {
		billingClient = d_2.e(activity)
			.b()
			.c(new n_2() {
				@Override
				public void a(h_2 result, List list) {
					// Updates with a result other than 0, or with a null list, are dropped.
					if (result.b() == 0
							&& list != null) {
						for (Object p : list) {
							Purchase purchase = (Purchase) p;
							handlePurchase(purchase);
						}
					}
				}
			}).a();
		
		startConnection();
	}

	private void queryProductDetails() {
	    List productList = new LinkedList();
	    productList.add(o_2.b_2.a()
    	    .b(productId)
    	    .c("inapp")
    	    .a());

	    o_2 params = o_2.a()
    	    .b(productList)
    	    .a();
	    
	    billingClient.f(params, (result, details) -> onProductDetails(result, details));
	}

	/**
	 * A verified purchase in state 1 triggers onPurchased. The acknowledge branch then calls it
	 * again once the result is 0, and the e() branch calls it again directly, so the listener must
	 * accept repeated calls. A state-1 purchase that fails verification stops with a toast and is
	 * never acknowledged. Other states skip the first call but still reach the e() branch.
	 */
	private void handlePurchase(Purchase purchase) {
		final BillingManager billingManager = this;
		
		// purchase state 1 means purchased
		if (purchase.b() == 1) {
			if (!isValidPurchase(purchase.a(), purchase.d())) {
				Toast.makeText(activity.getApplicationContext(), "Error: invalid purchase", Toast.LENGTH_SHORT).show();

				return;
			}
			
			listener.onPurchased();
		}

		if (!purchase.e()) {
			a_2 acknowledgePurchaseParams =
				a_2.b().b(purchase.c()).a();

			billingClient.a(acknowledgePurchaseParams, result -> billingManager.onAcknowledged(result));
		} else {
			listener.onPurchased();
		}
	}

	private boolean isValidPurchase(String signedData, String signature) {
		try {
			// An IOException during verification counts as an invalid purchase.
			return PurchaseVerifier.verifyPurchase(this.publicKey, signedData, signature);
		} catch (IOException e) {
			return false;
		}
	}

	private void queryOwnedPurchases() {
		com.android.billingclient.api.p_2 queryParam = com.android.billingclient.api.p_2.a()
				.b("inapp")
				.a();
		billingClient.g(
				queryParam,
				new l_2() {
					@Override
					public void a(h_2 responseCode, List productIds) {
						// The response code is not checked; only a null list stops the scan.
						// Unverified records are skipped, and onPurchased fires once per matching
						// sku, so a record listing productId twice calls it twice.
						if (productIds != null) {
							for (Object p : productIds) {
								PurchaseHistoryRecord purchase = (PurchaseHistoryRecord) p;

								if (!isValidPurchase(purchase.a(), purchase.d())) {
									continue;
								}

								List skuList = purchase.b();
								if (skuList != null) {
									for (Object sku : skuList) {
										if (((String) sku).equals(productId)) {
											listener.onPurchased();
										}
									}
								}
							}
						}
					}
				});
	}

	private void onPurchasesQueried(h_2 billingResult, List list) {
		// Only results with code 0 are used, and of those only purchases in state 1 with e() false
		// go to handlePurchase.
		if (billingResult.b() == 0) {
			for (Object p : list) {
				Purchase purchase = (Purchase) p;
				if (purchase.b() == 1 && !purchase.e()) {
					handlePurchase(purchase);
				}
			}
		}
	}

	private void onProductDetails(h_2 billingResult, List list) {
		// The result code is ignored, and the list is emptied at once but refilled only after 2000
		// ms, so purchaseProduct finds nothing during that gap.
		productDetailsList.clear();

        mainHandler.postDelayed(new PurchaseListUpdater(this, list), 2000);
	}
	
	private void onAcknowledged(h_2 p_billingResult) {
		if (p_billingResult.b() == 0) {
			listener.onPurchased();
		}
	}
	
	private void launchPurchaseFlow(j_2 p_productDetails) {
		List param = new LinkedList();
		param.add( g_2.b_2
				.a()
				.b(p_productDetails)
				.a() );
		
		g_2 flowParams = g_2.a().b(param).a();
		billingClient.d(activity, flowParams);
	}
}
