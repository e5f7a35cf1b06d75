/*
 * Completes one Naver OAuth login attempt. The SDK calls run with the outcome: on success the
 * activity and listener are handed to the provider's profile fetch, and on failure the provider's
 * status is refreshed first and then the listener is failed.
 */
package unnamed;

import android.app.Activity;

import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Ends the Naver login screen: with a token the profile is fetched, otherwise the login fails.
 */
class NaverLoginHandler extends OAuthLoginHandler {
    final NaverAuthProvider provider;
    private final Activity activity;
    private final MocaaListener.LoginResultListener listener;

    NaverLoginHandler(NaverAuthProvider provider, Activity activity, MocaaListener.LoginResultListener listener) {
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run(boolean success) {
        if (success) {
            provider.fetchProfile(activity, listener);
        } else {
            // The status refresh comes before the listener call, so the listener is told of the
            // failure only after the provider has updated its state.
            provider.updateStatus(activity);
            listener.onResult(MocaaAuthResult.resultFromError(100201, "Naver login failed"), null, null);
        }
    }
}
