package unnamed;

import android.app.Activity;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;

/**
 * The helper's init for connect, which has no listener: the outcome only sets helperReady.
 */
class InitCallback implements NIAPHelper.OnInitializeFinishedListener {
    final NStoreBilling billing;

    InitCallback(NStoreBilling billing, Activity activity) {
        this.billing = billing;
    }

    @Override
    public void onSuccess() {
        billing.helperReady = true;
    }

    @Override
    public void onFail(NIAPHelperErrorType error) {
        billing.helperReady = false;
        Logger.error("WZBillingForNStore", "initialize failed: " + error.getErrorDetails());
    }
}
