/*
 * Final step of a Google disconnect: it clears the provider's user, refreshes its status and
 * reports to the listener.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Ends a Google disconnect once access is revoked.
 */
class GoogleRevokeAccessCallback implements ResultCallback<Status> {
    final GooglePlusAuthProvider provider;
    private final Activity activity;
    private final MocaaListener.DisconnectResultListener listener;

    GoogleRevokeAccessCallback(GooglePlusAuthProvider provider, Activity activity, MocaaListener.DisconnectResultListener listener) {
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResult(Status status) {
        provider.clearUserInfo();
        provider.updateStatus(activity);
        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }
}
