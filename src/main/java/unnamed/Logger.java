/*
 * Static logging hub. debug and error reach logcat only after setEnabled(true), while the
 * write*Log methods forward to the MocaaSDK platform log whatever the flag says. logException
 * picks one of the two routes depending on the flag.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.welbelor.mocaa.MocaaSDK;

public class Logger
{
	/**
	 * Defaults to false, so logcat output stays off until it is enabled.
	 */
	private static boolean enabled;
	Logger() {	
	}
	
	public static void setEnabled(boolean enabled)
	{
		Logger.enabled = enabled;
	}
	
	public static void writeLog(String euCode, String category, String detail)
	{
		MocaaSDK.writePlatformLog(null, euCode, category, detail, null);
	}
	
	
	/**
	 * Passes the item id and the level and category names, with null as the first and last
	 * arguments.
	 */
	public static void writePlatformLog(String itemId, LogLevel level, LogCategory category)
	{
		MocaaSDK.writePlatformLog(null, itemId, level.toString(), category.toString(), null);
	}
	
	/**
	 * Does nothing when no SDK controller exists. Otherwise it sends the log only when the server
	 * mode is not SERVER_LIVE, compared without regard to case.
	 */
	public static void writeServerLog(String itemId, LogLevel level, LogCategory category)
	{
		MocaaController controller = MocaaSDK.getSdk();
		if(controller == null)
			return;
		
		String mode = controller.getSettings().getServerMode();		
		if(mode.equalsIgnoreCase("SERVER_LIVE") == false)
			MocaaSDK.writePlatformLog(null, itemId, level.toString(), category.toString(), null);		
	}
	
	public static void debug(String tag, String message) {
		if(enabled)
			Log.d(tag, message);
	}
	
	public static void error(String tag, String message) {
		if(enabled)
			Log.e(tag, message);
	}
	
	public static void logException(String tag, String message) {
		// The concatenation turns a null message into the text null.
		String text = "" + message;
		
		// When enabled, the exception only goes to logcat. Otherwise it goes to the platform log,
		// with the message in the second slot and the tag in the fourth.
		if(enabled)
			Log.e(tag, text);		
		else
			MocaaSDK.writePlatformLog(null, text, LogLevel.EXCEPTION.toString(), tag, null);		
	}
	
	/**
	 * These two accept their ids and discard them.
	 */
	public static void logEmpty(String itemId) {}
	public static void logEmptyDetail(String itemId1, String itemId2, String itemi3) {}
	
	enum LogLevel
	{
		INFO,
		WARNING,
		ERROR,
		EXCEPTION
	}
	
	enum LogCategory
	{
		INITIALIZE,
        AUTH,
        BILLING,
        COUPON,
        CONTENT,
        MAINTENANCE,
        UPLOAD,
	}
	
	public static void writeBannerLog(Activity activity, int bannerId, String bannerCode, String eventType)
	{
		MocaaSDK.writePlatFormLogByBannerInfo(activity, bannerId, bannerCode, eventType, null);
	}
}
