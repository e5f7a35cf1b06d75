/*
 * Abstract base for a login provider that holds its provider type and auth status, which
 * subclasses and callers update through the setters. Subclasses must supply login, logout,
 * disconnect and status refresh, plus the token, user id, partner code and email getters. The
 * lifecycle hooks, initialize, release and setupParams do nothing by default, and every can* check
 * returns true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public abstract class AuthProvider {

	public enum AuthStatus {
		None,
		Initialized,
		Authenticated,
		Expired
	}	
	
	private LoginProviderType mAuthType;
	private AuthStatus mStatus;
	
	/**
	 * Starts with the NULL provider type and status None until a caller sets them.
	 */
	public AuthProvider() {
		mAuthType = LoginProviderType.NULL;
		mStatus = AuthStatus.None;
	}
	
	public void setAuthType(final LoginProviderType authType) {		
		mAuthType = authType;
	}
	
	public LoginProviderType getAuthType() {
		return mAuthType;
	}
	
	public void setStatus(final AuthStatus status) {
		mStatus = status;
	}
	
	public AuthStatus getStatus() {
		return mStatus;
	}

	public void initialize(final Activity activity) {		
	}

	public void release() {
	}

	public abstract void login(Activity activity, MocaaListener.LoginResultListener listener);
	public abstract void logout(Activity activity, MocaaListener.LogoutResultListener listener);
	public abstract void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener);
	public abstract void updateStatus(Activity activity);
	public abstract String getToken(Context context);
	public abstract String getUserId();
	public abstract String getPartnerCode();
	public abstract String getEmail();
	
	public void onActivityResult (Activity activity, int requestCode, int resultCode, Intent data) {
	}
	
	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	/**
	 * Subclasses override these checks to refuse an operation, because the base allows all four.
	 */
	public boolean canLogin() {
		return true;
	}

	public boolean canLogout() {
		return true;
	}

	public boolean canRefresh() {
		return true;
	}
	
	public boolean canDisconnect() {
		return true;
	}

	public void setupParams(JSONObject params) {
	}
}
