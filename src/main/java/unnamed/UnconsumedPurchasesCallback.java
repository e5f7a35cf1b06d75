package unnamed;

import android.app.Activity;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Naver store's list of owned purchases into unconsumed results for the caller of
 * NStoreBilling.requestUnconsumed. Purchases whose payload CookieUtils accepts are returned with
 * the Purchase attached for a later notifyResult, and the rest are handed to consumePurchase
 * without being reported. Each call logs the purchase count to the server log with the game
 * account number.
 */
class UnconsumedPurchasesCallback implements NIAPHelper.GetPurchasesListener {
    final NStoreBilling billing;
    private final Activity activity;
    private final MocaaListener.UnconsumedListener listener;

    UnconsumedPurchasesCallback(NStoreBilling billing, Activity activity, MocaaListener.UnconsumedListener listener) {
        this.billing = billing;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<Purchase> purchases) {
        // When the helper was dropped by onPause, the whole answer is discarded and the listener
        // is not called.
        if (this.billing.helper != null) {
            ArrayList<MocaaBillingResult> unconsumed = new ArrayList<>();
            String accountInfo = String.format(" GameAccountNo[%d]", MocaaSDK.getSdk().getGameAccountNo());
            String packageName = this.activity.getPackageName();
            Logger.writeServerLog(packageName + accountInfo + " unconsumedItems : " + String.valueOf(purchases.size()), Logger.LogLevel.ERROR, Logger.LogCategory.BILLING);

            // Only purchases that pass the payload check are added to the list; for example, three
            // owned purchases with one foreign payload give a list of two and one background
            // consume.
            for (Purchase purchase : purchases) {
                String productId = purchase.getProductCode();
                String purchaseData = purchase.getOriginalPurchaseAsJsonText();
                String dp = purchase.getDeveloperPayload();
                // purchases without a payload of ours are consumed silently
                if (!CookieUtils.isValidPayload(dp)) {
                    this.billing.consumePurchase(purchase);
                } else {
                    String transactionId = CookieUtils.parseTransactionId(dp);
                    String userData = CookieUtils.parseDeveloperPayload(dp);
                    MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseText(productId, transactionId, userData, purchaseData);
                    result.setStoreData(purchase);
                    unconsumed.add(result);
                }
            }

            // Success is reported even when the list is empty.
            this.listener.onResult(MocaaResult.Success, unconsumed);
        }
    }

    @Override
    public void onFail(NIAPHelperErrorType error) {
        if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
        } else if (error == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
        }

        // Every failure type maps to 100301 with a null list.
        MocaaResult result = MocaaResult.resultFromError(100301, error.getErrorDetails());
        this.listener.onResult(result, null);
    }
}
