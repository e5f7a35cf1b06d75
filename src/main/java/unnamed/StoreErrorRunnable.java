/*
 * Serves as the failure callback of a purchase's currency lookup. It reports a store error with
 * code 100 for the pending purchase through the stored purchase listener and then clears the
 * pending state.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaBillingResult;

class StoreErrorRunnable implements Runnable
{
    final PlayStoreBilling owner;

    StoreErrorRunnable(PlayStoreBilling owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        String errorMessage = owner.getErrorMessage(100);
        MocaaBillingResult result =
            MocaaBillingResult.resultFromStoreError(owner.productId, owner.transactionId, owner.developerPayload, 
						    100, errorMessage);
        owner.purchaseListener.onResult(result);
        owner.clearPendingState();
    }
}
