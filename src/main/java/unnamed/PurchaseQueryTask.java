/*
 * Consumes a Play store purchase off the UI thread and reports the result to the caller's
 * listener. doInBackground calls the billing service through consumeInBackground, and
 * onPostExecute hands the result to deliverResult. deliverResult notifies the listener, logs
 * successful consumes and then clears PlayStoreBilling's pending state.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseQueryTask extends AsyncTask<Void, Void, MocaaBillingResult> {
    final PlayStoreBilling billing;
    private final String purchaseToken;
    private final String purchaseData;
    private final String signature;
    private final String productId;
    private final String transactionId;
    private final String developerPayload;
    private final MocaaListener.PurchaseListener listener;

    PurchaseQueryTask(PlayStoreBilling billing, String purchaseToken, String purchaseData, String signature, String productId, String transactionId, String developerPayload, MocaaListener.PurchaseListener listener) {
        this.billing = billing;
        this.purchaseToken = purchaseToken;
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.productId = productId;
        this.transactionId = transactionId;
        this.developerPayload = developerPayload;
        this.listener = listener;
    }

    @Override
    protected MocaaBillingResult doInBackground(Void... voids) {
        return this.consumeInBackground(voids);
    }

    @Override
    protected void onPostExecute(MocaaBillingResult mocaaBillingResult) {
        // onPostExecute runs on the UI thread, so the listener is called there.
        this.deliverResult(mocaaBillingResult);
    }

    @SuppressWarnings("unused")
    protected MocaaBillingResult consumeInBackground(Void... voids) {
        MocaaBillingResult result;
        try {
            // Runs on a background thread; a RemoteException from the service is reported as
            // 100103.
            int purchaseResponse = this.billing.billingService.consumePurchase(3, this.billing.packageName, this.purchaseToken);
            // Only a response of 0 counts as consumed; any other code is passed on as a store
            // error, together with PlayStoreBilling's message for that code.
            if (purchaseResponse == 0) {
                try {
                    // The success result carries the original purchase JSON and its signature
                    // under INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE; a JSON error gives
                    // 100104.
                    JSONObject purchaseData = new JSONObject();
                    purchaseData.put("INAPP_PURCHASE_DATA", this.purchaseData);
                    purchaseData.put("INAPP_DATA_SIGNATURE", this.signature);
                    result = MocaaBillingResult.resultSuccessFromPruchaseData(this.productId, this.transactionId, this.developerPayload, purchaseData);
                } catch (JSONException e) {
                    result = MocaaBillingResult.resultFromError(this.productId, this.transactionId, this.developerPayload, 100104, e);
                }
            } else {
                String errorDetails = this.billing.getErrorMessage(purchaseResponse);
                result = MocaaBillingResult.resultFromStoreError(this.productId, this.transactionId, this.developerPayload, purchaseResponse, errorDetails);
            }
        } catch (RemoteException e) {
            result = MocaaBillingResult.resultFromError(this.productId, this.transactionId, this.developerPayload, 100103, e);
        }
        return result;
    }

    protected void deliverResult(MocaaBillingResult result) {
        this.listener.onResult(result);
        if (result.isSuccess()) {
            this.billing.logServerAlphaResult("Consume", this.productId, this.transactionId, this.purchaseData);
        }
        // Pending state is cleared after every outcome, success or failure, and only after the
        // listener has run.
        this.billing.clearPendingState();
    }
}
