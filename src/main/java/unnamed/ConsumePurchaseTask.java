/*
 * Consumes one purchased item on a background thread and reports the outcome to the owner's
 * purchase listener on the UI thread. If the consume succeeds, the result carries the raw purchase
 * data and signature packed into a JSON object under the INAPP_PURCHASE_DATA and
 * INAPP_DATA_SIGNATURE keys. A non-zero store code becomes a store error with its mapped message.
 * A RemoteException becomes error 100103. After the listener is told, the owner's pending purchase
 * state is cleared, so this task ends the purchase flow that PlayStoreBilling.consumePurchase
 * started.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.welbelor.mocaa.result.MocaaBillingResult;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePurchaseTask extends AsyncTask<Void, Void, MocaaBillingResult>
{
    private final String purchaseToken;
    /**
     * Kept unparsed so the caller gets the same purchase data and signature that the store
     * returned.
     */
    private final String purchaseData;
    private final String signature;
    private final String productId;
    private final String transactionId;
    private final String developerPayload;

    final PlayStoreBilling owner;

    ConsumePurchaseTask(PlayStoreBilling owner, String purchaseToken, String origPurchaseData, String signature,
			String productId, String origTransactionId, String origDeveloperPayload)
    {
        this.owner = owner;
        this.purchaseToken = purchaseToken;
        this.purchaseData = origPurchaseData;
        this.signature = signature;
        this.productId = productId;
        this.transactionId = origTransactionId;
        this.developerPayload = origDeveloperPayload;
    }

    @Override
    protected MocaaBillingResult doInBackground(Void[] array)
    {
        return consumeInBackground(array);
    }

    @Override
    protected void onPostExecute(MocaaBillingResult result)
    {
        onConsumeResult(result);
    }

    protected MocaaBillingResult consumeInBackground(Void[] params)
    {
        MocaaBillingResult result;
        try {
            int responseCode = owner.billingService.consumePurchase(3, owner.packageName, purchaseToken);
            // 0 is the billing API's OK code.
            if (responseCode == 0) {
                try {
                    JSONObject purchaseJson = new JSONObject();
                    purchaseJson.put("INAPP_PURCHASE_DATA", purchaseData);
                    purchaseJson.put("INAPP_DATA_SIGNATURE", signature);

                    // Unlike handlePurchaseSuccess, this result carries no CURRENCY_CODE entry.
                    result = MocaaBillingResult.resultSuccessFromPruchaseData(this.productId, this.transactionId,
					           this.developerPayload, purchaseJson);
                } catch (JSONException errorJsonData) {
                    result =
                        MocaaBillingResult.resultFromError(this.productId, this.transactionId,
                            this.developerPayload, 100104, errorJsonData);
                }
            } else {
                    // getErrorMessage returns null for codes with no entry, so the message can be
                    // null.
                    String errorMessage = owner.getErrorMessage(responseCode);
                    result =
            	       MocaaBillingResult.resultFromStoreError(this.productId, this.transactionId, this.developerPayload, 
            	                                               responseCode, errorMessage);
            } 
        } catch (RemoteException exception) {
            result =MocaaBillingResult.resultFromError(this.productId, this.transactionId,
					         this.developerPayload, 100103, exception);
        }
	return result;
    }

    /**
     * Runs on the UI thread. The listener must run before clearPendingState, because
     * clearPendingState sets purchaseListener to null.
     */
    protected void onConsumeResult(MocaaBillingResult result) {
        owner.purchaseListener.onResult(result);
        owner.clearPendingState();
    }    
}
