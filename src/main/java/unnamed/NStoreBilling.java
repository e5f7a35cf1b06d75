/*
 * Naver store billing backend that owns one NIAPHelper and turns the store's callbacks into
 * MocaaBillingResult values for the caller's listeners. The helper is built by connect or
 * setBillingStore and dropped in onPause, so purchase, requestUnconsumed and notifyResult need one
 * of those calls first. A payment flows from requestPayment to PaymentCallback and
 * deliverPurchase, and a purchase handed to the caller is consumed only when the caller passes the
 * result back to notifyResult; purchases found later by requestUnconsumed follow the same path.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.Purchase;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NStoreBilling extends Store {
    private static final String TAG = "WZBillingForNStore";
    /**
     * Request code handed to requestPayment; handleActivityResult relies on the helper to
     * recognise it.
     */
    private static final int REQUEST_CODE = 3488;
    /**
     * Null until connect or setBillingStore runs, and null again after onPause; the callbacks
     * check it to drop results that arrive after a pause.
     */
    NIAPHelper helper = null;
    boolean helperReady = false;
    private String publicKey;

    NStoreBilling(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String getStoreName() {
        return "nstore";
    }

    @Override
    public void connect(Activity activity) {
        this.helper = new NIAPHelper(activity, this.publicKey);
        this.helper.initialize(new InitCallback(this, activity));
    }

    @Override
    public void setBillingStore(Activity activity, MocaaListener.SetBillingStoreListener setBillingStoreListener) {
        this.helper = new NIAPHelper(activity, this.publicKey);
        this.helper.initialize(new InitWithListenerCallback(this, activity, setBillingStoreListener));
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onPause the helper is gone and activity results are ignored.
        if (this.helper != null) {
            if (this.helper.handleActivityResult(requestCode, resultCode, data)) {
                Logger.debug(TAG, "NIAP Helper handles onActivityResult");
            } else {
                Logger.debug(TAG, "NIAP Helper does not handle onActivityResult");
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (this.helper != null) {
            this.helper.terminate();
            this.helper = null;
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String transactionId, String developerPayload, MocaaListener.PurchaseListener listener) {
        // transaction id and developer payload travel together in the store's payload field
        String encodedPayload = CookieUtils.encodePayload(transactionId, developerPayload);
        // The raw transaction id and payload are also kept in the callback so that a failure can
        // be reported without a Purchase.
        this.helper.requestPayment(activity, productId, encodedPayload, REQUEST_CODE, new PaymentCallback(this, listener, productId, transactionId, developerPayload));
    }

    void deliverPurchase(Purchase purchase, MocaaListener.PurchaseListener listener) {
        String productId = purchase.getProductCode();
        String developerPayload = purchase.getDeveloperPayload();
        String purchaseData = purchase.getOriginalPurchaseAsJsonText();
        String transactionId = CookieUtils.parseTransactionId(developerPayload);
        String userData = CookieUtils.parseDeveloperPayload(developerPayload);
        MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseText(productId, transactionId, userData, purchaseData);
        // The Purchase is attached so that notifyResult can cast it back and consume it.
        result.setStoreData(purchase);
        listener.onResult(result);
        this.logPurchaseEvent("Purchase", productId, transactionId, purchaseData);
    }

    void consumePurchase(Purchase purchase) {
        // Failures here are only logged by AutoConsumeListener.
        this.helper.consumeAsync(purchase, new AutoConsumeListener(this));
    }

    @Override
    public void requestUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
        UnconsumedPurchasesCallback callback = new UnconsumedPurchasesCallback(this, activity, listener);
        this.helper.getPurchasesAsync(callback);
    }

    @Override
    public void notifyResult(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {
        // Results without purchase data are rejected before the cast below; the store data must be
        // a Purchase set by deliverPurchase or UnconsumedPurchasesCallback.
        if (result.getPurchaseData() == null) {
            throw new RuntimeException();
        }
        Purchase purchase = (Purchase) result.getStoreData();
        this.helper.consumeAsync(purchase, new ConsumeResultCallback(this, listener, result));
    }

    void logPurchaseEvent(String api, String productId, String transactionId, String purchaseData) {
        // Purchase events are written only in server alpha mode; a JSON error skips the entry.
        if (MocaaSDK.isServerAlphaMode()) {
            try {
                JSONObject logtxt = new JSONObject();
                logtxt.put("tid", transactionId);
                logtxt.put("content", purchaseData);
                Logger.writeLog(logtxt.toString(), "Billing", api);
            } catch (JSONException e) {
            }
        }
    }
}
