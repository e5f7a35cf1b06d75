/*
 * Runs an OAuth authorization-code login against an account service, and keeps the tokens it gets
 * in a private SharedPreferences store. The service host depends on the SDK server mode. login
 * tries three things in order: a stored, unexpired access token (fetch user info), then a stored
 * refresh token (refresh), then the in-app browser login page. The browser's result comes back
 * through onActivityResult, which exchanges the code for tokens. Each network reply goes to a
 * callback class that saves tokens, chains to the next step and reports to loginListener.
 * initialize must therefore run before anything touches prefs or builds URLs, and login must set
 * the listener before any step reports.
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

public class AccountAuthProvider extends AuthProvider {

	private static final String TAG = "AuthForVendor";




	/**
	 * The authorize, token and refresh formats are the same string. So the redirect_uri sent in
	 * both the authorize URL and the code exchange equals the request URL itself. Each format has
	 * one %s slot that formatUrl fills.
	 */
	private static final String AUTHORIZE_URL_FORMAT = "https://%sapis.vendor.example/OAuth/Application";
	private static final String TOKEN_URL_FORMAT = "https://%sapis.vendor.example/OAuth/Application";
	private static final String REFRESH_URL_FORMAT = "https://%sapis.vendor.example/OAuth/Application";
	private static final String USER_INFO_URL_FORMAT = "https://%saccount.vendor.example/Application/GetInfo";



	/**
	 * Name of the private preferences file; clearTokens wipes every key in it, not only the three
	 * below.
	 */
	private static final String TOKEN_STORE_NAME = "co.kr.welbelor.tokenstore";

	private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
	private static final String REFRESH_TOKEN_KEY = "REFRESH_TOKEN";
	/**
	 * Holds the absolute expiry computed by UrlUtils.futureTimestamp; reads as 0 when nothing was
	 * saved.
	 */
	private static final String EXPIRE_AT_KEY = "EXPIRE_AT";
	
	/**
	 * Passed to startActivityForResult in openLoginPage and matched in onActivityResult to pick
	 * out the login browser's result.
	 */
	private static final int ACTIVITY_REQUEST_CODE = 8797;

	/**
	 * Null until initialize runs; the token getters and savers use it without a check, and only
	 * clearTokens tests for null.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Read once in initialize; formatUrl maps it to a host prefix.
	 */
	private String serverMode;

	private String userId;
	private String email;
	/**
	 * The value sent in the last authorize URL; onActivityResult accepts a code only when the
	 * browser returns this same value.
	 */
	private String state;

	private String getClientId() {
		return this.clientId;
	}

	private String getClientSecret() {
		return this.clientSecret;
	}

	private String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Returns an empty string, never null, both when no token is stored and when the stored expiry
	 * has passed. Callers need only an isEmpty check, and the refresh token is not affected by
	 * expiry.
	 */
	private String getStoredAccessToken() {
		String accessToken = prefs.getString(ACCESS_TOKEN_KEY, "");

		if (TextUtils.isEmpty(accessToken)) {
			accessToken = "";
		}
		else if (UrlUtils.isExpired(getStoredExpireAt())) {
			accessToken = "";
		}

		return accessToken;
	}

	/**
	 * Package-private so RefreshResponseCallback can keep the old token when a refresh reply omits
	 * one; empty string when none is stored.
	 */
	String getStoredRefreshToken() {
		return prefs.getString(REFRESH_TOKEN_KEY, "");
	}

	private long getStoredExpireAt() {
		return prefs.getLong(EXPIRE_AT_KEY, 0);
	}

	
	private final String clientId;
	private final String clientSecret;
	private final String serviceName;

    /**
     * Set by login and read by this class and the three response callbacks to report the outcome;
     * clearTokens sets it back to null.
     */
    MocaaListener.LoginResultListener loginListener;

	AccountAuthProvider(
		String clientId, String clientSecret, String serviceName
	) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.serviceName = serviceName;
	}


	@Override
	public void initialize(Activity activity) {
		// MODE_PRIVATE keeps the token store readable only by this app.
		prefs = activity.getSharedPreferences(TOKEN_STORE_NAME, Context.MODE_PRIVATE);
		if (prefs == null) {
			throw new RuntimeException("Can't load Preferences Name:" + TOKEN_STORE_NAME);
		}

		setAuthType(LoginProviderType.WELBELOR);

		serverMode = MocaaSDK.getSdk().getSettings().getServerMode();
	}

	/**
	 * Draws a 130-bit random number and writes it in base 32. That gives at most 26 characters
	 * (32^26 = 2^130) from 0-9 and a-v, which URL encoding leaves unchanged. If encoding fails,
	 * the raw string is kept.
	 */
	private String generateState() {
		SecureRandom random = new SecureRandom();
		String state = new BigInteger(130, random).toString(32);

		try {
			// URLEncode
			state = URLEncoder.encode(state, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return state;
	}
	

	/**
	 * Turns the relative lifetime expiresIn into an absolute expiry, then writes all three values
	 * in one synchronous commit, so getStoredAccessToken sees them as soon as this returns.
	 * Package-private for the token and refresh callbacks.
	 */
	final void saveTokens(String accessToken, String refreshToken, long expiresIn) {
		long expireAt = UrlUtils.futureTimestamp(expiresIn);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ACCESS_TOKEN_KEY, accessToken);
		editor.putString(REFRESH_TOKEN_KEY, refreshToken);
		editor.putLong(EXPIRE_AT_KEY, expireAt);
		editor.commit();
	}

	/**
	 * Writes only the access token and its expiry, leaving the stored refresh token as it was.
	 */
	private void saveAccessToken(String accessToken, long expiresIn) {
		long expireAt = UrlUtils.futureTimestamp(expiresIn);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ACCESS_TOKEN_KEY, accessToken);
		editor.putLong(EXPIRE_AT_KEY, expireAt);
		editor.commit();
	}



	// Clear Token & User Data
	private void clearTokens() {
        // The null check lets logout run before initialize; the user fields and the listener are
        // reset either way.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        }

		userId = null;
		email = null;
        loginListener = null;
	}

	/**
	 * Asks CookieUtils to drop cookies for the account domain in four spellings: bare, with a
	 * leading dot, and both of those with an https scheme.
	 */
	private void clearCookies(Context context) {
		CookieUtils.removeCookies(context, "vendor.example");
		CookieUtils.removeCookies(context, ".vendor.example");
		CookieUtils.removeCookies(context, "https://vendor.example");
		CookieUtils.removeCookies(context, "https://.vendor.example");
	}

	void setUserInfo(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}



	/**
	 * Posts the form-encoded client credentials, the browser's code and the same redirect_uri as
	 * the authorize URL to the token endpoint. The reply goes to TokenResponseCallback. Only
	 * failures raised while opening or starting the request are reported here, as 100103.
	 */
	private void requestToken(Activity activity, String code) {
		// Request Token
		
		String clientId = getClientId();
		String clientSecret = getClientSecret();

		HashMap<String, String> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("redirect_uri", formatUrl(AUTHORIZE_URL_FORMAT));
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		
		String query = HttpUtils.encodeForm(params);

		try {
            HttpsURLConnection conn = HttpUtils.openConnection(formatUrl(TOKEN_URL_FORMAT));

			HttpRequest request = new HttpRequest();
			request.setIgnoreEncryption(true);

            request.execute(conn, query, new TokenResponseCallback(this, activity));
            
		} catch (Exception e) {
			loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
		}
	}



	/**
	 * Package-private so UserInfoResponseCallback can call it on a 401. Sends the stored refresh
	 * token with the refresh_token grant. RefreshResponseCallback takes the reply and opens the
	 * login page if it is a 401.
	 */
	void refreshToken(Activity activity) {
		// Refresh Token

		String clientId = getClientId();
		String clientSecret = getClientSecret();

		String refreshToken = getStoredRefreshToken();

		HashMap<String, String> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("refresh_token", refreshToken);
		params.put("grant_type", "refresh_token");

		String query = HttpUtils.encodeForm(params);

		try {
            HttpsURLConnection conn = HttpUtils.openConnection(formatUrl(REFRESH_URL_FORMAT));

			HttpRequest request = new HttpRequest();
			request.setIgnoreEncryption(true);

            request.execute(conn, query, new RefreshResponseCallback(this, activity));
		} catch (Exception e) {
			loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
		}
	}

	/**
	 * Reads the token through getStoredAccessToken, so an expired token is sent as an empty
	 * string. If the server answers 401, UserInfoResponseCallback starts a refresh.
	 */
	final void fetchUserInfo(Activity activity) {
		// Request UserInfo
		String accessToken = getStoredAccessToken();

		try {
            HttpURLConnection conn = HttpUtils.openAuthorizedConnection(formatUrl(USER_INFO_URL_FORMAT), accessToken);

			HttpRequest request = new HttpRequest();
			request.setIgnoreEncryption(true);

            request.execute(conn, "", new UserInfoResponseCallback(this, activity));
            
		} catch (Exception e) {
			loginListener.onResult(MocaaAuthResult.resultFromError(100103, e), null, null);
		}
	}

	/**
	 * Stores a fresh state in the field before building, so each call replaces the value
	 * onActivityResult compares against. The query asks for the email scope with response_type
	 * code.
	 */
	private String buildAuthorizeUrl() {
		String clientId = getClientId();

		state = generateState();

		Map<String, String> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("state", state);
		params.put("scope", "email");
		params.put("redirect_uri", formatUrl(AUTHORIZE_URL_FORMAT));
		params.put("response_type", "code");

		String query = UrlUtils.buildQuery(params);

		return String.format("%s?%s", formatUrl(AUTHORIZE_URL_FORMAT), query);
	}
	
	/**
	 * Shows the login URL in the in-app browser with only the top frame on and the other browser
	 * options off. Package-private so RefreshResponseCallback can restart login after a 401.
	 */
	final void openLoginPage(Activity activity) {
		String url = buildAuthorizeUrl();
		
		Intent intent = new Intent(activity, InAppBrowserActivity.class);
		intent.putExtra(InAppBrowserActivity.kKEY_ACTIVITY_TYPE, InAppBrowserActivity.kACTIVITY_TYPE_LOGIN);
		intent.putExtra(InAppBrowserActivity.kKEY_URL, url);
		
		intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, true);
		intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, false);
		intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, false);
		intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, false);
		intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, false);
		intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);
		
		activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void login(Activity activity, MocaaListener.LoginResultListener listener) {
		// case 1. If exists access token, request user info, it automatically refresh token if expired.
		// case 2. If exists refresh token locally, refresh tokens. And if refresh token is invalid, open login page.
		// case 3. Open in-app login page.
		this.loginListener = listener;

		// If Stored access token exists, just request user info
		String accessToken = getStoredAccessToken();
		// getStoredAccessToken returns empty for an expired token, so an expired access token with
		// a refresh token still stored takes the refresh branch.
		if (! TextUtils.isEmpty(accessToken)) {
			fetchUserInfo(activity);
			return;
		}

		// If Stored refresh token exists, refresh tokens.
		String refreshToken = getStoredRefreshToken();
		// With neither token stored, the user must sign in again in the browser.
		if (TextUtils.isEmpty(refreshToken)) {
			openLoginPage(activity);
		}
		else {
			refreshToken(activity);
		}
	}

	@Override
	public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
		clearTokens();
		clearCookies(activity);

		listener.onResult(MocaaAuthResult.resultFromSuccess());
	}

	/**
	 * Does the same local clean-up as logout; nothing is sent to the server, and success is
	 * reported unconditionally.
	 */
	@Override
	public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
		clearTokens();
		clearCookies(activity);

		listener.onResult(MocaaAuthResult.resultFromSuccess());
	}

	@Override
	public void updateStatus(Activity activity) {
	}

	@Override
	public String getPartnerCode() {
		return MocaaConst.kPARTNER_CODE_WELBELOR;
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
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored. A cancelled browser, a missing or empty
		// code and a state other than the one sent all report 100202.
		if (requestCode == ACTIVITY_REQUEST_CODE) {
			if (Activity.RESULT_OK == resultCode) {
				String code = data.getStringExtra("code");
				// The state != null test covers a result that arrives when this instance never
				// built an authorize URL.
				if (! TextUtils.isEmpty(code) && state != null && state.equals(data.getStringExtra("state"))) {
					requestToken(activity, code);
					return;
				}
			}

			loginListener.onResult(MocaaAuthResult.resultFromErrorCode(100202), null, null);
		}
	}



	/**
	 * Picks the host prefix from serverMode. SERVER_ALPHA gives alpha- and SERVER_DEV gives dev-,
	 * while SERVER_LIVE, null or any other value gives an empty prefix. For example, in dev mode
	 * the user-info host gains a dev- prefix.
	 */
	private String formatUrl(String urlFormat) {
		String envTag = "";

		if (! "SERVER_LIVE".equals(serverMode)) {
			if ("SERVER_ALPHA".equals(serverMode)) {
				envTag = "alpha-";
			} else if ("SERVER_DEV".equals(serverMode)) {
				envTag = "dev-";
			}
		}

		return String.format(urlFormat, envTag);
	}

	@Override
	public String getToken(Context app) {
		// Never null: empty when the token is missing or expired.
		return "" + getStoredAccessToken();
	}
}
