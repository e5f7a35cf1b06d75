/*
 * Turns the account-info HTTP reply into a login result. On HTTP 200 with no error field, it
 * stores the account number and email on the provider and reports success with them; otherwise it
 * reports an error code.
 */
package unnamed;

import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the account-info response for WelbelorCbtAuthenticator and reports through that provider's
 * loginListener.
 */
class AccountInfoCallback implements HttpRequest.ResponseCallback {

    final WelbelorCbtAuthenticator provider;

    AccountInfoCallback(WelbelorCbtAuthenticator provider) {
        this.provider = provider;
    }

    @Override
    public void onResult(int httpResponseCode, String httpResponseString, Exception err) {
        if ( 200 == httpResponseCode ) {
            try {
                JSONObject jsonObject = new JSONObject(httpResponseString);

                // optString yields an empty string for a missing key, so a reply without
                // account_no still reaches success with an empty id.
                String accountNo = jsonObject.optString("account_no");
                String email = jsonObject.optString("email");
                String error = jsonObject.optString("error");

                // A non-empty error field takes precedence over any data in the reply and reports
                // 100201 with that text.
                if ( !TextUtils.isEmpty(error) ) {
                    provider.loginListener.onResult(MocaaAuthResult.resultFromError(100201, error), null, null);

                } else {
                    provider.setUserInfo(accountNo, email);
                    provider.loginListener.onResult(MocaaAuthResult.resultFromSuccess(), accountNo, email);
                }
            } catch (JSONException e) {
                provider.loginListener.onResult(MocaaAuthResult.resultFromError(100104, e), null, null);
            }

        } else {
            // Any status other than 200 reports 100105 with the code in the message, for example
            // "Http Response Code = 500".
            provider.loginListener.onResult(MocaaAuthResult.resultFromError(100105, "Http Response Code = " + Integer.toString(httpResponseCode)), null, null);
        }
    }
}
