/*
 * Consume listener for purchases that NStoreBilling consumes on its own, such as ones whose
 * payload it does not recognise; success is ignored and a failure is only logged with the store's
 * error details.
 */
package unnamed;

import android.util.Log;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;

class AutoConsumeListener implements NIAPHelper.ConsumeListener {
    final NStoreBilling billing;

    AutoConsumeListener(NStoreBilling billing) {
        this.billing = billing;
    }

    @Override
    public void onSuccess(Purchase purchase) {
    }

    @Override
    public void onFail(NIAPHelperErrorType errType) {
        Log.e("autoConsumeProduct", errType.getErrorDetails());
    }
}
