/*
 * Turns the HTTP reply of an account lookup into a login result for the owning GlobalAuthProvider.
 * A 200 reply is parsed as JSON and reported as success or as a server error. A 401 reply is
 * handed to the provider's token refresh instead of the listener. Any other status is reported as
 * an error that names the code.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class AccountLookupCallback implements HttpRequest.ResponseCallback {
    /**
     * Kept only so that a 401 reply can pass it to refreshToken.
     */
    private final Activity activity;
    final GlobalAuthProvider owner;

    AccountLookupCallback(GlobalAuthProvider owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onResult(int responseCode, String responseBody, Exception exception) {
        if (HttpURLConnection.HTTP_OK == responseCode) {
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                // optString returns an empty string for a missing key, so a missing account_no or
                // email becomes "" rather than an exception.
                String accountNo = jsonObject.optString("account_no");
                String email = jsonObject.optString("email");
                String serverError = jsonObject.optString("error");

                // A non-empty "error" field wins even when account data is present. The user info
                // is then not stored.
                if (!TextUtils.isEmpty(serverError)) {
                    owner.loginListener.onResult(MocaaAuthResult.resultFromError(100201, serverError),
                            null, null);
                } else {
                    // The user info is stored before the listener runs, so the listener already
                    // sees the updated provider state.
                    owner.setUserInfo(accountNo, email);
                    owner.loginListener.onResult(MocaaAuthResult.resultFromSuccess(), accountNo, email);
                }

            } catch (JSONException je) {
                owner.loginListener.onResult(MocaaAuthResult.resultFromError(100104, je), null, null);
            }
        } else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            // The listener is not called here, so the login result depends on what refreshToken
            // does next.
            owner.refreshToken(activity);
        } else {
            // For example, a 500 reply is reported with code 100105 and the message "Http Response
            // Code = 500".
            owner.loginListener.onResult(
                    MocaaAuthResult.resultFromError(100105,
                            "Http Response Code = " + Integer.toString(responseCode)),
                    null, null);
        }
    }
}
