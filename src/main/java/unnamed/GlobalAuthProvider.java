/*
 * Signs a user in to a global account service with OAuth and keeps the tokens in private
 * SharedPreferences. login picks a path from what is stored: a live access token goes straight to
 * the account lookup, and a refresh token is exchanged first. Otherwise an in-app browser runs the
 * authorization-code flow, whose result comes back through onActivityResult to requestToken. The
 * token callbacks save tokens with saveTokens and then call fetchAccountInfo, and each failure is
 * reported through loginListener. initialize must run first, because it loads the preferences and
 * the server mode that chooses the URL host prefix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Global Account Provider 인증 처리 클래스
 */
public class GlobalAuthProvider extends AuthProvider {

    private static final String PROVIDER_NAME = "AuthForExampleGlobal";

    /**
     * Each URL carries one %s placeholder for the host prefix, which formatUrl fills in.
     */
    private static final String AUTH_BASE_URL = "https://%sapis.account.example/OAuth/Application";

    private static final String TOKEN_ENDPOINT_URL = "https://%sapis.account.example/OAuth/Application";

    private static final String APPLICATION_ENDPOINT_URL = "https://%sapis.account.example/OAuth/Application";

    private static final String USER_INFO_URL = "https://%sapis.account.example/OAuth/Application/GetInfo";


    private static final String PREFS_NAME = "com.welbelor.tokenstore.global";

    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String KEY_EXPIRE_AT = "EXPIRE_AT";

    private static final int REQUEST_CODE_AUTH = 8797;

    private final String clientId;
    private final String clientSecret;
    private final String serviceKey;
    /**
     * Read in initialize; formatUrl maps it to a host prefix.
     */
    private String serverType;

    private SharedPreferences prefs;

    private String userId;
    private String email;
    /**
     * Random value sent with the authorization request and compared with the one returned in
     * onActivityResult.
     */
    private String state;

    /**
     * Set by login and read by the HTTP callbacks, which report each outcome through it;
     * clearSession nulls it.
     */
    MocaaListener.LoginResultListener loginListener;

    private String getClientId() {
        return clientId;
    }

    private String getClientSecret() {
        return clientSecret;
    }

    private String getServiceKey() {
        return serviceKey;
    }

    /**
     * Returns empty when no token is stored, or when UrlUtils.isExpired reports the stored expiry
     * as passed; with no stored expiry, the value checked is 0.
     */
    private String getStoredAccessToken() {
        String value = prefs.getString(KEY_ACCESS_TOKEN, "");
        if ( TextUtils.isEmpty(value) ) {
            value = "";
        } else {
            long expireAt = getStoredExpireAt();
            if ( UrlUtils.isExpired(expireAt) ) {
                value = "";
            }
        }

        return value;
    }

    /**
     * Package-visible so that TokenRefreshCallback can keep the current refresh token when a reply
     * omits one.
     */
    String getStoredRefreshToken() {
        return prefs.getString(KEY_REFRESH_TOKEN, "");
    }

    private long getStoredExpireAt() {
        return prefs.getLong(KEY_EXPIRE_AT, 0);
    }

    GlobalAuthProvider(String clientId, String clientSecret, String serviceKey) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.serviceKey = serviceKey;
    }

    @Override
    public void initialize(Activity activity) {
        // The token getters and saveTokens dereference prefs, so initialize has to precede login.
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ( null == prefs ) {
            throw new RuntimeException("Can't load Preferences Name:" + PREFS_NAME);
        }

        setAuthType(LoginProviderType.WELBELOR_GLOBAL);

        // Read only here, so a later change of server mode does not affect the URLs this provider
        // builds.
        serverType = MocaaSDK.getSdk().getSettings().getServerMode();
    }

    private String generateState() {
        SecureRandom random = new SecureRandom();
        // 130 random bits in base 32 give at most 26 digits drawn from 0-9 and a-v, which URL
        // encoding leaves unchanged.
        String state = new BigInteger(130, random).toString(32);

        try {
            state = URLEncoder.encode(state, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return state;
    }

    final void saveTokens(String accessToken, String refreshToken, long secondsValid) {
        // The expiry is stored as the timestamp from UrlUtils.futureTimestamp so that
        // getStoredAccessToken can test it later. commit writes synchronously, so a
        // fetchAccountInfo call that follows reads the new token.
        long expireAt = UrlUtils.futureTimestamp(secondsValid);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        editor.putLong(KEY_EXPIRE_AT, expireAt);

        editor.commit();
    }

    @SuppressWarnings("unused")
    private void saveAccessToken(String accessToken, long secondsValid) {
        long expireAt = UrlUtils.futureTimestamp(secondsValid);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_ACCESS_TOKEN, accessToken);
        editor.putLong(KEY_EXPIRE_AT, expireAt);

        editor.commit();
    }

    /**
     * Clears every key in this provider's preferences file, not only the three token keys, and
     * forgets the user and the listener.
     */
    private void clearSession() {
        if ( null != prefs ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }

        userId = null;
        email = null;
        loginListener = null;
    }

    /**
     * Removes cookies for the account domain in four spellings: with and without a leading dot,
     * and with and without the https scheme.
     */
    private void clearCookies(Context context) {
        CookieUtils.removeCookies(context, "account.example");
        CookieUtils.removeCookies(context, ".account.example");
        CookieUtils.removeCookies(context, "https://account.example");
        CookieUtils.removeCookies(context, "https://.account.example");
    }

    void setUserInfo(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    /***********************************************************************************************

     로그인 단계
     1. (최초) Authorize Code Flow로 authorize code를 요청하고 token으로 교환
     2. (이후) 저장된 refresh token을 access token으로 교환
     3. access token으로 계정 정보 조회

     ***********************************************************************************************/

    private void requestToken(final Activity activity, String authCode) {

        // Exchanges the browser's code for tokens; the redirect_uri is formatted from the same URL
        // text that buildAuthUrl sent, as the authorization-code grant requires.
        final String clientId = getClientId();      // clientId
        final String clientSecret = getClientSecret();  // clientSecret

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("redirect_uri", formatUrl(TOKEN_ENDPOINT_URL));

        requestParams.put("code", authCode);
        requestParams.put("grant_type", "authorization_code");

        // The form body is built outside the try, so only opening and sending the request can fall
        // into the 100103 report.
        String requestString = HttpUtils.encodeForm(requestParams);

        try {
            String endpointUrl = formatUrl(TOKEN_ENDPOINT_URL);
            HttpsURLConnection connection = HttpUtils.openConnection(endpointUrl);
            HttpRequest httpRequest = new HttpRequest();

            httpRequest.setIgnoreEncryption(true);
            // The reply goes to TokenExchangeCallback, which saves the tokens and continues with
            // fetchAccountInfo.
            httpRequest.execute(connection, requestString, new TokenExchangeCallback(this, activity));

        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    /**
     * Package-visible for the refresh path; when the reply is 401, TokenRefreshCallback restarts
     * browser authorization instead of failing.
     */
    void refreshToken(final Activity activity) {

        final String clientId = getClientId();      // clientId
        final String clientSecret = getClientSecret();  // clientSecret
        final String refreshToken = getStoredRefreshToken();    //  refresh token

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("client_id", clientId);
        requestParams.put("client_secret", clientSecret);
        requestParams.put("refresh_token", refreshToken);
        requestParams.put("grant_type", "refresh_token");

        String requestString = HttpUtils.encodeForm(requestParams);

        try {
            String endpointUrl = formatUrl(TOKEN_ENDPOINT_URL);
            HttpsURLConnection connection = HttpUtils.openConnection(endpointUrl);
            HttpRequest httpRequest = new HttpRequest();

            httpRequest.setIgnoreEncryption(true);
            httpRequest.execute(connection, requestString, new TokenRefreshCallback(this, activity));

        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    /**
     * Sends the stored access token as authorization with an empty body; if the token has expired
     * since login checked it, the value sent is empty.
     */
    final void fetchAccountInfo(final Activity activity) {
        String accessToken = getStoredAccessToken();

        try {
            String baseUrl = formatUrl(USER_INFO_URL);
            HttpURLConnection conn = HttpUtils.openAuthorizedConnection(baseUrl, accessToken);

            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setIgnoreEncryption(true);
            httpRequest.execute(conn, "", new AccountLookupCallback(this, activity));

        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    /**
     * Generates and keeps a fresh state on each call, so only a reply to the most recent
     * authorization is accepted.
     */
    private String buildAuthUrl() {

        final String clientId = getClientId();
        state = generateState();

        Map<String, String> params = new HashMap<String, String>();

        params.put("client_id", clientId);
        params.put("state", state);
        params.put("scope", "email");
        params.put("redirect_uri", formatUrl(APPLICATION_ENDPOINT_URL));
        params.put("response_type", "code");

        String baseUrl = formatUrl(AUTH_BASE_URL);
        String paramString = UrlUtils.buildQuery(params);
        // The base URL and the UrlUtils.buildQuery output are joined with '?', giving
        // base?client_id=…&state=… in map order.
        return String.format("%s?%s", baseUrl, paramString);
    }

    /**
     * Opens the in-app browser in login mode with only the top frame. Its result returns under
     * REQUEST_CODE_AUTH, which the host has to forward to onActivityResult.
     */
    final void startAuthorization(Activity activity) {
        String url = buildAuthUrl();

        Intent intent = new Intent(activity, InAppBrowserActivity.class);

        intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, InAppBrowserActivity.kACTIVITY_TYPE_LOGIN);
        intent.putExtra(InAppBrowserActivity.kKEY_URL, url);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, true);

        intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, false);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);

        activity.startActivityForResult(intent, REQUEST_CODE_AUTH);
    }

    /**
     * The listener is stored before any branch, so every path, including failures raised
     * synchronously, can report through it.
     */
    @Override
    public void login(final Activity activity, MocaaListener.LoginResultListener loginListener) {
        this.loginListener = loginListener;

        if ( !TextUtils.isEmpty(getStoredAccessToken()) ) {
            // access token이 있는 경우 - 계정 정보 조회
            fetchAccountInfo(activity);

        } else if ( !TextUtils.isEmpty(getStoredRefreshToken()) ) {
            // refresh token으로 access token 재발급
            refreshToken(activity);

        } else {
            // 저장된 token이 없는 경우 - 최초 인증 단계
            startAuthorization(activity);
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener logoutListener) {
        // logout and disconnect clear the same local state and report success without any request
        // to the server.
        clearSession();
        clearCookies(activity);

        logoutListener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener disconnectListener) {
        clearSession();
        clearCookies(activity);

        disconnectListener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void updateStatus(Activity activity) {
        // nothing.
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_WELBELOR_GLOBAL;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancel, a missing or empty "code" and a state other than the one sent all report
        // 100202; results with other request codes are ignored.
        if ( REQUEST_CODE_AUTH == requestCode ) {
            if ( Activity.RESULT_OK == resultCode ) {
                String code = data.getStringExtra("code"); // 브라우저에서 성공적으로 로그인되어 return된 경우

                // The returned state must equal the one from buildAuthUrl; a null state means this
                // instance never started an authorization.
                if ( !TextUtils.isEmpty(code) && state != null && state.equals(data.getStringExtra("state")) ) {
                    // code 교환 처리
                    requestToken(activity, code);
                    return;
                }
            }

            // return data가 없거나 code값을 받아 오지 못한경우
            loginListener.onResult(MocaaAuthResult.resultFromErrorCode(100202), null, null);
        }
    }

    /**
     * Maps the server mode to a host prefix: SERVER_ALPHA gives "one-alpha-", SERVER_DEV gives
     * "dev-", and SERVER_LIVE, null or any other mode gives an empty prefix.
     */
    private String formatUrl(String baseUrl) {
        String prefix = "";
        if (!"SERVER_LIVE".equals(serverType)) {
            if ("SERVER_ALPHA".equals(serverType))
                prefix = "one-alpha-";
            else if ("SERVER_DEV".equals(serverType))
                prefix = "dev-";
        }
        return String.format(baseUrl, prefix);
    }

    @Override
    public String getToken(Context context) {
        // Yields the empty string when there is no live access token.
        return "" + getStoredAccessToken();
    }
}
