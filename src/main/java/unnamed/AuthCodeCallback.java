/*
 * Handles the token endpoint's reply to an authorization-code exchange. A 200 reply is parsed as
 * JSON: a non-empty error field is passed to the authenticator's login listener, and otherwise
 * both tokens and their lifetime are stored before the user-info lookup starts. Any other status,
 * or a body that is not JSON, ends the login with an error result.
 */
package unnamed;

import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

class AuthCodeCallback implements HttpRequest.ResponseCallback {

    final WelbelorCbtAuthenticator authenticator;

    AuthCodeCallback(final WelbelorCbtAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void onResult(int responseCode, String result, Exception e) {
        // Only 200 counts as a usable body. Any other code, redirects included, is reported as
        // error 100105 with the code in the message.
        if (200 == responseCode) {
            try {
                JSONObject obj = new JSONObject(result);
                // The opt getters return "" or 0 for absent keys, so a missing token is not caught
                // here. Only a non-empty "error" selects the failure branch.
                String error = obj.optString("error");
                String accessToken = obj.optString("access_token");
                String refreshToken = obj.optString("refresh_token");
                long expiresIn = obj.optLong("expires_in");
                if (!TextUtils.isEmpty(error)) {
                    authenticator.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null,
                            null);
                } else {
                    // succeeded.
                    authenticator.saveTokens(accessToken, refreshToken, expiresIn);
                    // Tokens must be saved first, because fetchUserInfo reads the access token
                    // back from preferences and does not take it as an argument.
                    authenticator.fetchUserInfo();
                }
            } catch (JSONException se) {
                // Reached when the body cannot be parsed as a JSON object, even though the status
                // was 200.
                authenticator.loginListener.onResult(MocaaAuthResult.resultFromError(100104, se), null,
                        null);
            }
        } else {
            authenticator.loginListener
                    .onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = "
                            + Integer.toString(responseCode)), null, null);
        }
    }
}
