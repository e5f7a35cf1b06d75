/*
 * Reports to the caller's purchase listener how consuming a purchase went, after the caller
 * confirmed it through NStoreBilling.notifyResult. On success the result is rebuilt from the
 * consumed Purchase; on failure it reuses the identifiers of the result the caller passed in.
 */
package unnamed;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

class ConsumeResultCallback implements NIAPHelper.ConsumeListener {
    final NStoreBilling billing;
    private final MocaaListener.PurchaseListener listener;
    private final MocaaBillingResult original;

    ConsumeResultCallback(NStoreBilling billing, MocaaListener.PurchaseListener listener, MocaaBillingResult original) {
        this.billing = billing;
        this.listener = listener;
        this.original = original;
    }

    @Override
    public void onSuccess(Purchase purchase) {
        String productId = purchase.getProductCode();
        String purchaseData = purchase.getOriginalPurchaseAsJsonText();
        String dp = purchase.getDeveloperPayload();
        // The store payload holds both the transaction id and the caller's own payload, packed
        // together by CookieUtils when the purchase was requested; both are split out here.
        String transactionId = CookieUtils.parseTransactionId(dp);
        String userData = CookieUtils.parseDeveloperPayload(dp);
        MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseText(productId, transactionId, userData, purchaseData);
        this.listener.onResult(result);
        this.billing.logPurchaseEvent("Consume", productId, transactionId, purchaseData);
    }

    @Override
    public void onFail(NIAPHelperErrorType error) {
        int errCode;
        if (error == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
        }
        // Every failure type, PRODUCT_NOT_OWNED included, ends up with code 100301.
        errCode = 100301;
        MocaaBillingResult result = MocaaBillingResult.resultFromError(this.original.getProductId(), this.original.getTransactionId(), this.original.getDeveloperPayload(), errCode, error.getErrorDetails());
        this.listener.onResult(result);
    }
}
