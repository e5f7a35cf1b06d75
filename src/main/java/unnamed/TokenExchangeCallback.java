/*
 * Handles the token reply to the authorization-code exchange for GlobalAuthProvider. On HTTP 200
 * with no error field, it saves the access token, the refresh token and the lifetime, then starts
 * the account lookup. Every other outcome ends the login with an error code through the provider's
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

class TokenExchangeCallback implements HttpRequest.ResponseCallback {

    final GlobalAuthProvider provider;
    private final Activity activity;

    TokenExchangeCallback(GlobalAuthProvider provider, final Activity activity) {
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
                // A missing expires_in reads as 0 seconds and is passed to saveTokens as is.
                long secondsvalid = 0;
                String error = jsonObject.optString("error");

                if ( TextUtils.isEmpty(error) ) {
                    accessToken = jsonObject.optString("access_token");
                    refreshToken = jsonObject.optString("refresh_token");
                    secondsvalid = jsonObject.optLong("expires_in");
                }

                // Error codes: 100201 carries the server's error text, 100104 marks a reply that
                // is not a JSON object, and 100105 covers any status other than 200.
                if ( !TextUtils.isEmpty(error) ) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);

                } else {
                    // The tokens are committed before fetchAccountInfo, so the lookup reads the
                    // new access token.
                    provider.saveTokens(accessToken, refreshToken, secondsvalid);
                    provider.fetchAccountInfo(activity);
                }
            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }

        } else {
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(httpResponseCode)), null, null);
        }
    }
}
