/*
 * Reports the store helper's init to the listener after setting helperReady, so the billing object
 * knows whether it can make store calls.
 */
package unnamed;

import android.app.Activity;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

/**
 * The helper's init for setBillingStore: sets helperReady and reports success, or 100301 with the
 * store's error details.
 */
class InitWithListenerCallback implements NIAPHelper.OnInitializeFinishedListener {
    final NStoreBilling billing;
    private final MocaaListener.SetBillingStoreListener listener;

    InitWithListenerCallback(NStoreBilling billing, Activity activity, MocaaListener.SetBillingStoreListener listener) {
        this.billing = billing;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // helperReady is set before the listener runs, so store calls made from within onResult
        // see the helper as ready.
        billing.helperReady = true;
        listener.onResult(MocaaResult.Success);
    }

    @Override
    public void onFail(NIAPHelperErrorType error) {
        billing.helperReady = false;
        // Failure clears helperReady first, then passes the error details with code 100301.
        listener.onResult(MocaaResult.resultFromError(100301, error.getErrorDetails()));
    }
}
