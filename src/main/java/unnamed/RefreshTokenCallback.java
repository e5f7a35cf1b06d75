/*
 * Handles the reply to the refresh-token grant that login tries before any browser sign-in. A 200
 * JSON body either carries an error, which goes to the login listener, or a new access token,
 * which is stored before user info is fetched. A 401 abandons the refresh and opens the browser
 * login in the activity kept at construction. Other codes and unparsable bodies end the login with
 * an error result.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

class RefreshTokenCallback implements HttpRequest.ResponseCallback {

    final WelbelorCbtAuthenticator authenticator;
    /**
     * Kept only so that a refused refresh (401) can start the interactive login in the same
     * activity.
     */
    private final Activity activity;

    RefreshTokenCallback(final WelbelorCbtAuthenticator authenticator, final Activity activity) {
        this.authenticator = authenticator;
        this.activity = activity;
    }

    @Override
    public void onResult(int responseCode, String result, Exception e) {
        if (200 == responseCode) {
            try {
                JSONObject obj = new JSONObject(result);
                String error = obj.optString("error");
                String accessToken = obj.optString("access_token");
                // Only the access token is read. saveAccessToken leaves the stored refresh token
                // in place, so the same one is sent on the next login.
                long expiresIn = obj.optLong("expires_in");
                if (!TextUtils.isEmpty(error)) {
                    authenticator.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null,
                            null);
                } else {
                    // succeeded.
                    authenticator.saveAccessToken(accessToken, expiresIn);
                    authenticator.fetchUserInfo();
                }
            } catch (JSONException se) {
                authenticator.loginListener.onResult(MocaaAuthResult.resultFromError(100104, se), null,
                        null);
            }
        } else if (401 == responseCode) {
            authenticator.startLoginBrowser(activity);
        } else {
            authenticator.loginListener
                    .onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = "
                            + Integer.toString(responseCode)), null, null);
        }
    }
}
