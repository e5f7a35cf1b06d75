package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * Builds the login, switch, logout, account-info and disconnect tasks. Each is a platform request;
 * a login first signs in with the provider, logout and disconnect end the provider's session after
 * the platform's answer.
 */
final class LoginApiTaskFactory {

    static NetworkTask createLoginTask(Activity activity, AuthProvider provider, MocaaListener.LoginApiListener listener) {
        return new LoginTask(activity, null, provider, listener);
    }

    static NetworkTask createSwitchLoginTask(Activity activity, AuthProvider current, AuthProvider pending, MocaaListener.LoginApiListener listener) {
        return new LoginTask(activity, current, pending, listener);
    }

    static NetworkTask createLogoutTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        return new AccountTask(activity, listener, ApiEndpoints.Endpoint.LOGOUT, reqType);
    }

    static NetworkTask createAccountInfoTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        return new AccountTask(activity, listener, ApiEndpoints.Endpoint.ACCOUNT_INFO, reqType);
    }

    static NetworkTask createDisconnectTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        return new AccountTask(activity, listener, ApiEndpoints.Endpoint.DISCONNECT, reqType);
    }

    /**
     * Signs in with the provider, then logs in to the platform with the partner's code, user id and
     * token. On the platform's success the login type, account number and login token are saved; a
     * switch (current set) then makes the provider current, and a failed switch drops it. A failed
     * plain login resets the login but keeps the saved type for persistLogin.
     */
    static class LoginTask extends NetworkTask implements MocaaListener.LoginResultListener {
        private final AuthProvider current;
        private final AuthProvider provider;
        private final MocaaListener.LoginApiListener loginListener;
        private String userId;
        private String email;

        LoginTask(Activity activity, AuthProvider current, AuthProvider provider, MocaaListener.LoginApiListener loginListener) {
            super(activity, null, ApiEndpoints.Endpoint.LOGIN);
            this.current = current;
            this.provider = provider;
            this.loginListener = loginListener;
        }

        @Override
        protected void prepare() {
            if (provider == null) {
                finish(MocaaApiResult.resultFromError(100201, "No login provider for this type"));
            } else {
                provider.login(activity, this);
            }
        }

        @Override
        public void onResult(MocaaAuthResult result, String userId, String email) {
            if (result.getAuthResultCode() != 1) {
                finish(MocaaApiResult.resultFromError(result.getAuthResultCode(), result.getErrorObject()));
                return;
            }
            this.userId = userId;
            this.email = email;
            setStatus(TaskStatus.STATUS_NEED_ACCESSTOKEN);
        }

        @Override
        JSONObject buildBody() throws Exception {
            JSONObject json = super.buildBody();
            json.put("partner_code", provider.getPartnerCode());
            json.put("partner_user_id", JsonStrings.toJsonValue(userId));
            json.put("partner_token", JsonStrings.toJsonValue(provider.getToken(activity)));
            json.put("email", JsonStrings.toJsonValue(email));
            provider.setupParams(json);
            return json;
        }

        @Override
        void finish(MocaaApiResult result) {
            MocaaController sdk = MocaaSDK.getSdk();
            if (result.isSuccess() && result.getServerReturnCode() == 1) {
                if (current != null) {
                    current.release();
                    sdk.promotePendingLogin();
                }
                JSONObject response = result.getResponse();
                sdk.getSettings().setLastLoginAuth(provider.getAuthType());
                sdk.setGameAccountNo(response.optInt("game_account_no"));
                sdk.setLoginToken(response.optString("login_token"));
            } else if (current != null) {
                sdk.releasePendingLogin();
            } else {
                sdk.resetLogin(false);
            }
            super.finish(result);
            loginListener.onResult(result, userId, email);
        }
    }

    /**
     * Logout, account info or disconnect of the logged-in account. After the platform answers a
     * logout or disconnect, the provider's session ends too and the saved login is cleared.
     */
    static class AccountTask extends NetworkTask {
        private final ApiEndpoints.Endpoint endpoint;
        private final int reqType;

        AccountTask(Activity activity, MocaaListener.ApiListener listener, ApiEndpoints.Endpoint endpoint, int reqType) {
            super(activity, listener, endpoint);
            this.endpoint = endpoint;
            this.reqType = reqType;
        }

        @Override
        JSONObject buildBody() throws Exception {
            JSONObject json = super.buildBody();
            json.put("login_token", JsonStrings.toJsonValue(MocaaSDK.getSdk().getLoginToken()));
            json.put("req_type", reqType);
            return json;
        }

        @Override
        protected void deliverResult() {
            final MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody, responseException);
            final MocaaController sdk = MocaaSDK.getSdk();
            AuthProvider provider = sdk.getLoginProvider();
            if (endpoint == ApiEndpoints.Endpoint.ACCOUNT_INFO || !result.isSuccess() || provider == null) {
                finish(result);
            } else if (endpoint == ApiEndpoints.Endpoint.LOGOUT) {
                provider.logout(activity, new MocaaListener.LogoutResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult authResult) {
                        sdk.resetState();
                        finish(result);
                    }
                });
            } else {
                provider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult authResult) {
                        sdk.resetState();
                        finish(result);
                    }
                });
            }
        }
    }
}
