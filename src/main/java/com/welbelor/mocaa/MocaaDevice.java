/*
 * Collects device, locale and app facts for the SDK: locale codes, Wi-Fi IPv4 address, timezone
 * offset, local time, model, OS and app versions. It also builds a device identifier by
 * MD5-hashing ANDROID_ID joined with Build.SERIAL and upper-casing the hex. That identifier is
 * cached in a static field, so getCachedUUID returns an empty string until getUUID or initialize
 * has run once.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device info provide class
 */
public class MocaaDevice {
	private static final String TAG = "WZDevice";
	public static final String OSType = "android";
	/**
	 * Cached identifier; empty means not yet computed, and getUUID fills it on first use so later
	 * calls return the same value.
	 */
	private static String UUID = "";
	private static SimpleDateFormat SDF_TIMEZONE = new SimpleDateFormat("Z");
	private static SimpleDateFormat SDF_TIME_FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");

	private MocaaDevice() {}

	public static void initialize(Context context) {
		String uuid = getUUID(context);
		if (!UUID.equals(uuid)) {
			throw new RuntimeException("MocaaDevice can not initialize!");
		}
	}

	private static String convertIpV4Address(int ipAddress) {
		return String.format("%d.%d.%d.%d",
				(ipAddress & 0xFF),
				(ipAddress >> 8 & 0xFF),
				(ipAddress >> 16 & 0xFF),
				(ipAddress >> 24 & 0xFF));
	}


	public static String getCountryCode() {
		return Locale.getDefault().getCountry().toLowerCase();
	}

	public static String getLanguageCode() {
		return Locale.getDefault().getLanguage().toLowerCase();
	}

	public static String getClientIp(Activity activity) {
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null && wifiManager.getConnectionInfo() != null)
			return convertIpV4Address(wifiManager.getConnectionInfo().getIpAddress());
		else
			return "";
	}

	public static String getOSType() {
		return OSType;
	}

	/**
	 * The single "Z" pattern yields an offset such as "+0900".
	 */
	public static String getTimezone() {
		return SDF_TIMEZONE.format(new Date());
	}

	public static String getModelName() {
		return getDeviceName();
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getLocalTime() {
		return SDF_TIME_FORMAT_ISO8601.format(new Date());
	}
	
	public static String getUUID(Context context) {
		// TextUtils.isEmpty treats null and "" alike, so either triggers computation.
		if (TextUtils.isEmpty(UUID)) {
			UUID = getUUID4(context);
		}
		return UUID;
	}

	public static String getCachedUUID() {
		return UUID;
	}
	
	private static String getUUID4(Context context) {
		try {
			String serialId = "";
			// String concatenation turns a null ANDROID_ID into the text "null" rather than
			// failing.
			serialId += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			serialId += getAndroidBuildSerial();
			return makeMD5(serialId).toUpperCase();
		} catch(NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, so callers of getUUID need no try
			// block.
			throw new RuntimeException("Can't make UUID");
		}
	}

	public static String getDeviceToken() {
		return MocaaSDK.getSdk().getSettings().getDeviceToken();
	}

	private static String makeMD5(String text) throws NoSuchAlgorithmException {
		MessageDigest md;
		md = MessageDigest.getInstance( "MD5" );
		// getBytes uses the platform default charset.
		md.update( text.getBytes() );
		byte[] bytes = md.digest();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps the last two with a
			// leading zero: byte 0x0A gives 266, then "10a", then "0a".
			sb.append(Integer.toString( ( bytes[i]&0xff ) + 0x100, 16 ).substring(1) );
		}

		return sb.toString();
	}

	private static String getAndroidBuildSerial() {
		String androidBuildSerial = "";

		try {
			// On failure the error is logged and an empty serial is used, so the hash then depends
			// on ANDROID_ID alone.
			androidBuildSerial = "" + android.os.Build.SERIAL;
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
		}

		return androidBuildSerial;
	}

	private static String getDeviceName() {
		return capitalize(Build.MODEL);
	}

	/**
	 * Upper-cases only the first character, so "pixel 7" becomes "Pixel 7"; null or empty input
	 * gives "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Returns "" when the package lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		return version;
	}
}
