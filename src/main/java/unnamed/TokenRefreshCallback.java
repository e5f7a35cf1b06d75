/*
 * Handles the reply to a refresh-token request for GlobalAuthProvider; on success it saves the new
 * tokens and continues to the account lookup, as the code exchange does. It differs in two cases.
 * A reply without refresh_token keeps the stored one, and HTTP 401 restarts the browser
 * authorization instead of failing, so the login continues through onActivityResult.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

class TokenRefreshCallback implements HttpRequest.ResponseCallback {

    final GlobalAuthProvider provider;
    private final Activity activity;

    TokenRefreshCallback(GlobalAuthProvider provider, final Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public void onResult(int httpResponseCode, String httpResponseString, Exception err) {
        if ( 200 == httpResponseCode ) {
            try {
                JSONObject jsonObject = new JSONObject(httpResponseString);

                String accessToken = "";
                String refreshToken = "";
                long secondsValid = 0;
                String error = jsonObject.optString("error");

                if ( TextUtils.isEmpty(error) ) {
                    accessToken = jsonObject.optString("access_token");
                    // The reply's refresh_token replaces the stored one; if the reply has none, the
                    // stored one is kept.
                    refreshToken = jsonObject.optString("refresh_token", provider.getStoredRefreshToken());
                    secondsValid = jsonObject.optLong("expires_in");
                }

                // A non-empty error field on a 200 reply reports 100201 with that text and leaves
                // the stored tokens untouched.
                if ( !TextUtils.isEmpty(error) ) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);

                } else {
                    // saveTokens overwrites all three keys, so the new expiry is computed from
                    // this reply's expires_in.
                    provider.saveTokens(accessToken, refreshToken, secondsValid);
                    provider.fetchAccountInfo(activity);
                }

            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }

        } else if ( 401 == httpResponseCode ) {
            // refresh token이 만료된 경우
            provider.startAuthorization(activity);

        } else {
            // Any other status, such as 500, reports 100105 with the code in its message and keeps
            // the stored refresh token, so a later login can try the refresh again.
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(httpResponseCode)), null, null);
        }
    }
}
