/*
 * Wraps the client settings bundle and a private SharedPreferences file for the app. The
 * constructor records the app version, copies the bundle, checks the five required keys and then
 * opens the preferences. A missing key throws before prefs is opened. Most getters read fixed keys
 * from the bundle copy, while the tokens, expiry, last login provider and the Play Games flag are
 * read from and committed to the preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welbelor.mocaa.client.LoginProviderType;

import java.util.ArrayList;

public class ClientConfig {
	private static final String CONFIG_NAME = "WZConfig";
	/**
	 * Static, so each new instance overwrites the version that every instance returns.
	 */
	private static String appVersion;
	private SharedPreferences prefs;	
	private Bundle clientBundle;

	/**
	 * Copies the top-level entries, so later puts on the caller's bundle do not reach this config.
	 */
	private void storeBundle(Bundle b) {
		this.clientBundle = new Bundle();		
		this.clientBundle.putAll(b);
	}
	
	/**
	 * Throws on a null bundle or on the first absent required key. Only the key's presence is
	 * checked, so a key mapped to null passes.
	 */
	private void validateKeys() {
		if(this.clientBundle == null) 
			throw new RuntimeException("ClientConfig is null!");
		
		ArrayList<String> array = this.getRequiredKeys();
		for(String key : array) {			
			if(!this.clientBundle.containsKey(key)) 
				throw new RuntimeException("해당설정을 찾을 수 없습니다:" + key);
		}
	}
	
	ArrayList<String> getRequiredKeys() {
		ArrayList<String>array = new ArrayList<String>();
		array.add("CLIENT_ID");
		array.add("CLIENT_SECRET");
		array.add("SERVICE_CODE");
		array.add("SERVER_MODE");
		array.add("STORE_TYPE");

		return array;
	}
	
	private void loadPrefs(Activity context) {
		prefs = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);		
	}


	/**
	 * The order matters because validateKeys needs the stored bundle. If validation throws, prefs
	 * stays unset and no instance is returned.
	 */
	ClientConfig(Activity context, Bundle b) {

		try {
			// If the package is not found, a fixed text is stored instead of failing construction.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "invalid app version";
		}

		this.storeBundle(b);
		this.validateKeys();
		this.loadPrefs(context);
	}

	public String getServerMode() {
		return this.clientBundle.getString("SERVER_MODE");
	}

	public String getClientId() {
		return this.clientBundle.getString("CLIENT_ID");
	}

	public String getClientSecret() {
		return this.clientBundle.getString("CLIENT_SECRET");
	}

	public String getServiceCode() {
		return this.clientBundle.getString("SERVICE_CODE");
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceToken() {
		return prefs.getString("DEVICE_TOKEN", "");
	}

	public String getPushSenderId() {
		return this.clientBundle.getString("PUSH_SENDER_ID");
	}
	
	/**
	 * commit writes synchronously and returns once the value is stored, which is true for every
	 * setter here.
	 */
	public void setDeviceToken(String token) {
		Editor editor = prefs.edit();
		editor.putString("DEVICE_TOKEN", token);
		editor.commit();
	}

	public String getAccessToken() {
		return prefs.getString("ACCESS_TOKEN", "");
	}
	
	public void setAccessToken(String token) {
		Editor editor = prefs.edit();
		editor.putString("ACCESS_TOKEN", token);
		editor.commit();
	}

	public String getRefreshToken() {
		return prefs.getString("REFRESH_TOKEN", "");
	}

	public void setRefreshToken(String token) {
		Editor editor = prefs.edit();
		editor.putString("REFRESH_TOKEN", token);
		editor.commit();
	}

	/**
	 * Returns 0 when no expiry has been stored yet.
	 */
	public long getExpireTime() {
		return prefs.getLong("EXPIRE_TIME", 0);
	}

	public void setExpireTime(long timestamp) {
		Editor editor = prefs.edit();
		editor.putLong("EXPIRE_TIME", timestamp);
		editor.commit();
	}

	/**
	 * When nothing was saved, parse receives an empty string, so the result then depends on parse.
	 */
	public LoginProviderType getLastLoginAuth() {
		String authName = prefs.getString("LAST_LOGIN_AUTH", "");
		return LoginProviderType.parse(authName);
	}

	public void setLastLoginAuth(LoginProviderType authType) {
		Editor editor = prefs.edit();
		editor.putString("LAST_LOGIN_AUTH", authType.toString());
		editor.commit();
	}
	
	
	public String getAuthValue(LoginProviderType authType, String key)
	{
		// Throws NullPointerException when the bundle has no nested bundle for this provider,
		// unlike getAuthBundle, which returns null.
		Bundle bundle = this.clientBundle.getBundle(authType.toString());		
		return bundle.getString(key);
	}
	
	/**
	 * Returns a copy of the provider's nested bundle, or null when it is absent, so puts on the
	 * result do not change the stored settings.
	 */
	public Bundle getAuthBundle(LoginProviderType authType) {
		Bundle bundle = this.clientBundle.getBundle(authType.toString());
		if(bundle != null)
			bundle = new Bundle(bundle);
			
		return bundle;
	}
	
	
	public Bundle getBundleCopy(String key)
	{
		Bundle bundle = this.clientBundle.getBundle(key);
		if(bundle != null)
			bundle = new Bundle(bundle);
			
		return bundle;
	}	
	
	public int getPushWakeUpDuration() {
		// Returns 0 when the key is absent or does not hold an int.
		return this.clientBundle.getInt("PUSH_WAKE_UP_DURATION_TIME");
	}
	
	public String getStoreType() {
		return this.clientBundle.getString("STORE_TYPE");
	}

	public String getMocaaRegion() {
		return this.clientBundle.getString("MOCAA_REGION");
	}

	/**
	 * Package-private, and returns the stored bundle itself rather than a copy.
	 */
	Bundle getBundle() {
		return this.clientBundle;
	}

	public void setUsePlayGameService(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean("USE_PLAY_GAME_SERVICE", value);
		editor.commit();
	}

	public boolean isUsePlayGameService() {
		return prefs.getBoolean("USE_PLAY_GAME_SERVICE", false);
	}
}
