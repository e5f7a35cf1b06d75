/*
 * Runs an OAuth-style login for one app client against hosts whose names get an alpha- or dev-
 * prefix from the SDK server mode. login first tries a stored refresh token. Without one, it opens
 * an in-app browser on the authorize URL with a random state, and onActivityResult checks that
 * state before exchanging the returned code for tokens. Tokens and their expiry live in a private
 * SharedPreferences store written through saveTokens and saveAccessToken, after which
 * fetchUserInfo calls the user-info endpoint with the stored access token. initialize must run
 * before login, because preferences stays null until then.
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

public class WelbelorCbtAuthenticator extends AuthProvider {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String LOG_TAG = "AuthForWelbelorCBT";

    /**
     * formatUrl fills the %s with the server-mode prefix. This URL is also sent as redirect_uri in
     * both the authorize request and the code exchange, so the two values always match.
     */
    private static final String AUTHORIZE_URL_FORMAT = "https://%sapis.publisher.example/Mobile/" + "AuthorizeTester";

    private static final String TOKEN_ENDPOINT_FORMAT = "https://%sapis.publisher.example/OAuth/" + "Application";

    /**
     * Same address as the token endpoint; the two requests differ only in grant_type and their
     * parameters.
     */
    private static final String REFRESH_ENDPOINT_FORMAT = "https://%sapis.publisher.example/OAuth/" + "Application";

    private static final String USER_INFO_URL_FORMAT = "https://%saccount.publisher.example/" + "Application/GetInfo";

    /**
     * clearSession wipes this whole file, not just the three keys below.
     */
    private static final String TOKEN_STORE_NAME = "co.kr.welbelor.tokenstore.cbt";

    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";
    /**
     * Holds the result of UrlUtils.futureTimestamp(expires_in), not the lifetime itself, and
     * getStoredAccessToken tests it with UrlUtils.isExpired.
     */
    private static final String KEY_EXPIRE_AT = "EXPIRE_AT";

    /**
     * Lets onActivityResult pick out the browser's result from those of other activities.
     */
    private static final int REQUEST_CODE_LOGIN = 8797;

    // ===========================================================
    // Fields
    // ===========================================================

    private final String clientId;
    private final String clientSecret;
    private final String appName;

    /**
     * Null until initialize runs. clearSession checks for null, but the token getters and savers
     * do not.
     */
    private SharedPreferences preferences;

    private String userId;
    private String email;
    private String serverType;
    /**
     * The value sent in the most recent authorize URL. A returned code is accepted only when the
     * browser hands back this same value, and it is null before the first browser login.
     */
    private String state;

    // Receives the login result from the asynchronous callbacks.
    MocaaListener.LoginResultListener loginListener;

    // ===========================================================
    // Private Methods
    // ===========================================================

    /**
     * @return CBTApp의 CLIENT ID
     */
    private String getClientId() {
        return clientId;
    }

    /**
     * @return CBTApp의 CLIENT SECRET
     */
    private String getClientSecret() {
        return clientSecret;
    }

    /**
     * @return CBTApp의 APP NAME
     */
    private String getAppName() {
        return appName;
    }

    private String getStoredAccessToken() {
        // Yields "" both when nothing is stored and when the stored expiry has passed, so callers
        // cannot tell the two cases apart.
        String accessToken = preferences.getString(KEY_ACCESS_TOKEN, "");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = "";
        } else {
            long expireAt = getStoredExpireAt();
            if (UrlUtils.isExpired(expireAt)) {
                accessToken = "";
            }
        }
        return accessToken;
    }

    private String getStoredRefreshToken() {
        // An empty result sends login straight to the browser.
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    private long getStoredExpireAt() {
        return preferences.getLong(KEY_EXPIRE_AT, 0);
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    WelbelorCbtAuthenticator(final String clientId, final String clientSecret, final String appName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appName = appName;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void initialize(final Activity activity) {
        // MODE_PRIVATE keeps the token store readable by this app only.
        preferences = activity.getSharedPreferences(TOKEN_STORE_NAME, Context.MODE_PRIVATE);
        if (null == preferences) {
            throw new RuntimeException("Can't load Preferences Name:" + TOKEN_STORE_NAME);
        }

        this.setAuthType(LoginProviderType.WELBELOR_CBT);
        // Read once here; every later formatUrl call uses this cached mode.
        this.serverType = MocaaSDK.getSdk().getSettings().getServerMode();
    }

    @Override
    public void updateStatus(Activity activity) {
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {
        // Kept for the callbacks and onActivityResult, which report every outcome shown here
        // through this field.
        loginListener = listener;

        String refreshToken = getStoredRefreshToken();
        // A stored refresh token skips the browser. If the server then answers 401,
        // RefreshTokenCallback falls back to the browser anyway.
        if (TextUtils.isEmpty(refreshToken)) {
            startLoginBrowser(activity);
        } else {
            refreshAccessToken(activity);
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        // The store is emptied before success is reported, so the next login finds no refresh
        // token and opens the browser.
        clearSession();
        clearCookies(activity);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    /**
     * 무작위 값으로 state를 만든다.
     *
     * @return URL 인코딩된 state
     */
    private String generateState() {
        SecureRandom random = new SecureRandom();
        // 130 random bits in base 32 give at most 26 characters drawn from 0-9 and a-v. These are
        // already URL-safe, so the encode step leaves them unchanged.
        String state = new BigInteger(130, random).toString(32);
        try {
            state = URLEncoder.encode(state, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return state;
    }

    final void saveTokens(final String accessToken, final String refreshToken, final long expiresIn) {
        // The relative lifetime becomes an expiry stamp here, so later reads only need
        // UrlUtils.isExpired.
        long expireAt = UrlUtils.futureTimestamp(expiresIn);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(KEY_ACCESS_TOKEN, accessToken);
        e.putString(KEY_REFRESH_TOKEN, refreshToken);
        e.putLong(KEY_EXPIRE_AT, expireAt);
        // All three keys are applied in one synchronous commit, so a reader never sees a new token
        // paired with an old expiry.
        e.commit();
    }

    /**
     * Used after a refresh, whose reply is not read for a refresh token; the stored refresh token
     * is left as it was.
     */
    void saveAccessToken(final String accessToken, final long expiresIn) {
        long expireAt = UrlUtils.futureTimestamp(expiresIn);
        SharedPreferences.Editor e = preferences.edit();
        e.putString(KEY_ACCESS_TOKEN, accessToken);
        e.putLong(KEY_EXPIRE_AT, expireAt);
        e.commit();
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        // Performs the same local cleanup as logout; no request is sent to the server.
        clearSession();
        clearCookies(activity);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    private void clearSession() {
        // preferences is null if initialize never ran, but the fields below are reset either way.
        if (null != preferences) {
            SharedPreferences.Editor e = preferences.edit();
            e.clear();
            e.commit();
        }

        userId = null;
        email = null;

        loginListener = null;
    }

    private void clearCookies(final Context context) {
        // Clears the bare and dot-prefixed domain forms, each with and without the scheme,
        // covering each way a cookie's domain may have been recorded.
        CookieUtils.removeCookies(context, "publisher.example");
        CookieUtils.removeCookies(context, ".publisher.example");
        CookieUtils.removeCookies(context, "https://publisher.example");
        CookieUtils.removeCookies(context, "https://.publisher.example");
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_WELBELOR_CBT;
    }

    @Override
    public String getToken(Context context) {
        throw new RuntimeException("Not implement!");
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Sets the values that getUserId and getEmail return; clearSession resets both to null.
     */
    void setUserInfo(final String userId, final String email) {
        this.userId = userId;
        this.email = email;
    }

    /**
     * Exchanges the browser's code for tokens. AuthCodeCallback handles the reply, saving both
     * tokens and then calling fetchUserInfo.
     */
    private void requestAccessToken(final String code) {
        String clientId = getClientId();
        String clientSecret = getClientSecret();

        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        // Must equal the redirect_uri that buildAuthorizeUrl sent; both come from the same
        // formatUrl call.
        params.put("redirect_uri", formatUrl(AUTHORIZE_URL_FORMAT));
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        String form = HttpUtils.encodeForm(params);
        try {
            String endpointUrl = formatUrl(TOKEN_ENDPOINT_FORMAT);
            HttpsURLConnection connection = HttpUtils.openConnection(endpointUrl);
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setIgnoreEncryption(true);
            httpRequest.execute(connection, form, new AuthCodeCallback(this));
        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    private void refreshAccessToken(final Activity activity) {
        String clientId = getClientId();
        String clientSecret = getClientSecret();
        // Read again from preferences rather than passed in; login has already checked that it is
        // non-empty.
        String refreshToken = getStoredRefreshToken();

        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");

        String form = HttpUtils.encodeForm(params);
        try {
            String endpointUrl = formatUrl(REFRESH_ENDPOINT_FORMAT);
            HttpsURLConnection connection = HttpUtils.openConnection(endpointUrl);
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setIgnoreEncryption(true);
            httpRequest.execute(connection, form, new RefreshTokenCallback(this, activity));
        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    final void fetchUserInfo() {
        // Read back just after a callback saved it, so it is the newest token. If its expiry has
        // already passed, this is "" and the request is still sent.
        String accessToken = getStoredAccessToken();
        try {
            String url = formatUrl(USER_INFO_URL_FORMAT);
            HttpURLConnection c = HttpUtils.openAuthorizedConnection(url, accessToken);
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setIgnoreEncryption(true);
            // Sent with an empty body; AccountInfoCallback receives the reply along with this
            // authenticator.
            httpRequest.execute(c, "", new AccountInfoCallback(this));
        } catch (Exception e) {
            loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
        }
    }

    private String buildAuthorizeUrl() {
        String clientId = getClientId();
        // Each call replaces state, so only the most recently opened browser login can complete.
        state = generateState();

        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", clientId);
        params.put("state", state);
        params.put("scope", "email");
        params.put("redirect_uri", formatUrl(AUTHORIZE_URL_FORMAT));
        params.put("response_type", "code");
        // For example, under SERVER_ALPHA both the base address and the redirect_uri inside the
        // query get the alpha- host prefix.
        return String.format("%s?%s", formatUrl(AUTHORIZE_URL_FORMAT), UrlUtils.buildQuery(params));
    }

    void startLoginBrowser(final Activity activity) {
        String authorizeUrl = buildAuthorizeUrl();

        Intent intent = new Intent(activity, InAppBrowserActivity.class);
        intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, 1);
        intent.putExtra(InAppBrowserActivity.kKEY_URL, authorizeUrl);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, true);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, false);
        intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, false);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);

        // The browser's result comes back to onActivityResult under REQUEST_CODE_LOGIN.
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    private String formatUrl(final String format) {
        String prefix = "";

        // SERVER_ALPHA gives "alpha-" and SERVER_DEV gives "dev-". SERVER_LIVE, any other mode and
        // a null mode all leave the prefix "", producing the bare host.
        if ("SERVER_LIVE".equals(serverType)) {
            // Live server uses no prefix.
        } else if ("SERVER_ALPHA".equals(serverType)) {
            prefix = "alpha-";
        } else if ("SERVER_DEV".equals(serverType)) {
            prefix = "dev-";
        }

        // Every URL format here has exactly one %s, which receives the prefix.
        return String.format(format, prefix);
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (Activity.RESULT_OK == resultCode) {
                // data is only read on RESULT_OK.
                String code = data.getStringExtra("code");
                // Rejects, as error 100202, a missing code, a result that arrives before any
                // authorize URL was built (state still null), and a state that differs from the
                // one sent.
                if (!TextUtils.isEmpty(code) && state != null && state.equals(data.getStringExtra("state"))) {
                    this.requestAccessToken(code);
                } else {
                    loginListener.onResult(
                            MocaaAuthResult.resultFromErrorCode(100202), null, null);
                }
            } else {
                // A cancelled or otherwise non-OK browser result also ends the login with error
                // 100202.
                loginListener.onResult(MocaaAuthResult.resultFromErrorCode(100202), null, null);
            }
        }
    }
}
