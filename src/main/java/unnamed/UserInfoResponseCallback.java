/*
 * Finishes the AccountAuthProvider login from the user-info reply. On a 200, account_no and email
 * are stored through setUserInfo and passed to loginListener, and an error field is reported as
 * 100201. A 401 hands control to refreshToken, whose callback fetches user info again or opens the
 * login page.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseCallback implements HttpRequest.ResponseCallback {
    final AccountAuthProvider provider;

    private final Activity activity;

    UserInfoResponseCallback(AccountAuthProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String response, Exception ex) {
        if (HttpURLConnection.HTTP_OK == resultCode) {
            try {
                // Parse Json Data
                JSONObject jResult = new JSONObject(response);

                // optString gives an empty string for a missing key, so a 200 reply without
                // account_no still counts as success with an empty id.
                String userId = jResult.optString("account_no");
                String email = jResult.optString("email");
                String error = jResult.optString("error");

                // The error is checked before setUserInfo, so an error reply leaves the previously
                // stored id and email in place.
                if (!TextUtils.isEmpty(error)) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);
                } else {
                    provider.setUserInfo(userId, email);
                    provider.loginListener.onResult(MocaaAuthResult.resultFromSuccess(), userId, email);
                }
            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }
        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == resultCode) {
            // The refresh path keeps the same loginListener, so the caller still gets exactly the
            // report that path ends with.
            provider.refreshToken(activity);
        } else {
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(resultCode)), null, null);
        }
    }
}
