package pt.ixnorel.freeformdesktop;

import java.util.List;

/**
 * Runs on the main thread and appends the delivered product details to the manager's purchases.
 */
class PurchaseListUpdater implements Runnable {
    final BillingManager billingManager;
    final List purchaseList;
    PurchaseListUpdater(BillingManager p_billingManager, List p_purchaseList) {
        billingManager = p_billingManager;
        purchaseList = p_purchaseList;
    }
    @Override
    public void run() {
        billingManager.purchases.addAll( purchaseList );
    }
}
