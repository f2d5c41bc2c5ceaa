package pt.ixnorel.freeformdesktop;

import java.util.List;

/**
 * Runs on the main thread and appends the delivered product details to the manager's
 * productDetailsList.
 */
class PurchaseListUpdater implements Runnable {
    final BillingManager billingManager;
    final List productDetailsList;
    PurchaseListUpdater(BillingManager p_billingManager, List p_productDetailsList) {
        billingManager = p_billingManager;
        productDetailsList = p_productDetailsList;
    }
    @Override
    public void run() {
        billingManager.productDetailsList.addAll( productDetailsList );
    }
}
