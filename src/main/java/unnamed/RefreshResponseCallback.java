/*
 * Handles the refresh-token reply for AccountAuthProvider. A 200 either reports the body's error
 * or saves the tokens and chains to fetchUserInfo. A 401 restarts the browser login, and any other
 * code is reported as 100105.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the refresh reply the same way as the token exchange. It replaces the stored refresh
 * token with the one the response carries, and keeps it if the key is absent.
 */
class RefreshResponseCallback implements HttpRequest.ResponseCallback {
    final AccountAuthProvider provider;
    private final Activity activity;

    RefreshResponseCallback(AccountAuthProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String response, Exception ex) {
        if (HttpURLConnection.HTTP_OK == resultCode) {
            try {
                // Parse Json Data
                JSONObject jResult = new JSONObject(response);

                String error = jResult.optString("error");
                String accessToken = jResult.optString("access_token");
                // The second argument is used only when the key is absent; a present but empty
                // value is saved as empty.
                String refreshToken = jResult.optString("refresh_token", provider.getStoredRefreshToken());

                // A missing or non-numeric expires_in gives 0.
                long expiresIn = jResult.optLong("expires_in");

                // The error field is checked before anything is saved, so an error reply leaves
                // the stored tokens as they were.
                if (!TextUtils.isEmpty(error)) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);
                } else {
                    provider.saveTokens(accessToken, refreshToken, expiresIn);
                    provider.fetchUserInfo(activity);
                }
            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }
        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == resultCode) {
            // A rejected refresh falls back to the interactive login without clearing the stored
            // tokens first.
            provider.openLoginPage(activity);
        } else {
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(resultCode)), null, null);
        }
    }
}
