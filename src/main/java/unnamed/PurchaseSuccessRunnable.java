/*
 * Holds one purchase's data and signature with its activity until run, so the report to
 * PlayStoreBilling can be posted or deferred as a Runnable.
 */
package unnamed;

import android.app.Activity;

/**
 * Runs once the currency code is known and reports the purchase through handlePurchaseSuccess.
 */
class PurchaseSuccessRunnable implements Runnable {
    final PlayStoreBilling owner;
    private final Activity activity;
    private final String purchaseData;
    private final String dataSignature;

    PurchaseSuccessRunnable(PlayStoreBilling owner, Activity activity, String purchaseData, String dataSignature) {
        this.owner = owner;
        this.activity = activity;
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
    }

    @Override
    public void run() {
        // Passes the three values exactly as they were captured at construction.
        owner.handlePurchaseSuccess(activity, purchaseData, dataSignature);
    }
}
