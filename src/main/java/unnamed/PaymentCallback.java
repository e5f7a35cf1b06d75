/*
 * Payment listener for one NStoreBilling.purchase call: it holds the request's product id,
 * transaction id and payload, and reports success, failure or cancellation to the caller's
 * listener.
 */
package unnamed;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

class PaymentCallback implements NIAPHelper.RequestPaymentListener {
    final NStoreBilling billing;
    private final MocaaListener.PurchaseListener listener;
    private final String productId;
    private final String transactionId;
    private final String developerPayload;

    PaymentCallback(NStoreBilling billing, MocaaListener.PurchaseListener listener, String productId, String transactionId, String developerPayload) {
        this.billing = billing;
        this.listener = listener;
        this.productId = productId;
        this.transactionId = transactionId;
        this.developerPayload = developerPayload;
    }

    @Override
    public void onSuccess(Purchase purchase) {
        // A success that arrives after onPause, when the helper is null, is dropped and the
        // listener is not called.
        if (this.billing.helper != null) {
            this.billing.deliverPurchase(purchase, listener);
        }
    }

    @Override
    public void onFail(NIAPHelperErrorType error) {
        int errCode;
        if (error != NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR && error != NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED && error != NIAPHelperErrorType.NETWORK_ERROR) {
            if (error == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
            }
        }
        // Every failure type maps to 100301; the store's details text travels with it.
        errCode = 100301;
        // Failure results use the ids from the request, as there is no Purchase to read them from.
        MocaaBillingResult result = MocaaBillingResult.resultFromError(this.productId, this.transactionId, this.developerPayload, errCode, error.getErrorDetails());
        this.listener.onResult(result);
    }

    @Override
    public void onCancel() {
        // A user cancel is reported separately with 100302.
        MocaaBillingResult result = MocaaBillingResult.resultFromErrorCode(this.productId, this.transactionId, this.developerPayload, 100302);
        this.listener.onResult(result);
    }
}
