/*
 * Handles the code-exchange reply for AccountAuthProvider. On HTTP 200 it reports a body error as
 * 100201, or else saves both tokens and chains to fetchUserInfo, which finishes the login.
 * Malformed JSON gives 100104, and any non-200 code gives 100105 with the code in the message.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class TokenResponseCallback implements HttpRequest.ResponseCallback {
    final AccountAuthProvider provider;
    private final Activity activity;

    TokenResponseCallback(AccountAuthProvider provider, Activity activity) {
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
                // Unlike the refresh reply, a missing refresh_token is saved as an empty string. A
                // later login with no valid access token then opens the browser instead of
                // refreshing.
                String refreshToken = jResult.optString("refresh_token");

                long expiresIn = jResult.optLong("expires_in");

                if (! TextUtils.isEmpty(error)) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);
                }
                else {
                    provider.saveTokens(accessToken, refreshToken, expiresIn);
                    provider.fetchUserInfo(activity);
                }
            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }
        } else {
            // There is no 401 branch here: any non-200 code, 401 included, ends the login with
            // 100105.
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(resultCode)), null, null);
        }
    }
}
