/*
 * Runs the OAuthLogin library's logout-and-delete-token call on a background thread for
 * NaverAuthProvider.disconnect. Back on the main thread, it recomputes the provider's status,
 * clears the cached id and email, and reports success to the listener.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

class LogoutTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final MocaaListener.DisconnectResultListener listener;
    final NaverAuthProvider provider;

    LogoutTask(NaverAuthProvider provider, Activity activity, MocaaListener.DisconnectResultListener listener) {
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... args) {
        provider.oauthLogin.logoutAndDeleteToken(activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs after the token deletion, so the status reflects what the logout call left in the
        // library's store.
        provider.updateStatus(activity);
        provider.clearUserInfo();

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }
}
