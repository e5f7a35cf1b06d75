/*
 * Last step of the Facebook login: it refreshes the provider's status, then reports success with
 * the ids stored earlier, or an error.
 */
package unnamed;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Ends the Facebook login with the user read from /me once the business ids have come back.
 */
class FacebookBusinessIdsCallback implements Request.Callback {
    final FacebookAuthProvider provider;
    private final Activity activity;
    private final MocaaListener.LoginResultListener listener;

    FacebookBusinessIdsCallback(FacebookAuthProvider provider, Activity activity, MocaaListener.LoginResultListener listener) {
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCompleted(Response response) {
        // This runs before either outcome, so the provider's status is refreshed even when the
        // request failed.
        provider.updateStatus(activity);
        if (response.getError() != null) {
            // On error the listener gets 100201 with the Facebook error and null ids.
            listener.onResult(MocaaAuthResult.resultFromError(100201, response.getError()), null, null);
        } else {
            // The user id and email were set on the provider by FacebookMeRequestCallback before
            // this request was made.
            listener.onResult(MocaaAuthResult.resultFromSuccess(), provider.getUserId(), provider.getEmail());
        }
    }
}
