package unnamed;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView cookies, the launcher badge and notification icon, dp conversion, and the store payload
 * that packs a transaction id with the game's developer payload.
 */
public class CookieUtils {
    private static final String PREFS = "com.welbelor.mocaa.notification";
    private static final String KEY_TID = "tid";
    private static final String KEY_PAYLOAD = "payload";

    /**
     * Expires every cookie the WebView holds for the host (a bare host or a URL).
     */
    public static void removeCookies(Context context, String host) {
        CookieManager manager = CookieManager.getInstance();
        String cookies = manager.getCookie(host);
        if (cookies == null) return;
        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=", 2)[0].trim();
            if (!name.isEmpty()) {
                manager.setCookie(host, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        manager.flush();
    }

    /**
     * Keeps the count for the launcher class and tells the launcher to show it (0 clears it).
     */
    public static void setBadgeCount(Context context, String className, int count) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("class", className).putInt("badge", count).commit();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }

    /**
     * Saves the badge of a push that arrived while the game was in the background.
     */
    public static void saveNotificationInfo(Context context, String className, int badge) {
        setBadgeCount(context, className, badge);
    }

    /** The app's icon, or the system's default app icon when it has none. */
    public static int getNotificationIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static String encodePayload(String transactionId, String developerPayload) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TID, transactionId == null ? "" : transactionId);
            json.put(KEY_PAYLOAD, developerPayload == null ? "" : developerPayload);
        } catch (JSONException e) {
            // keys are constants and values are strings: put does not throw
        }
        return json.toString();
    }

    /** True when the payload was made by encodePayload. */
    public static boolean isValidPayload(String payload) {
        JSONObject json = parse(payload);
        return json != null && json.has(KEY_TID) && json.has(KEY_PAYLOAD);
    }

    public static String parseTransactionId(String payload) {
        JSONObject json = parse(payload);
        return json == null ? "" : json.optString(KEY_TID);
    }

    public static String parseDeveloperPayload(String payload) {
        JSONObject json = parse(payload);
        return json == null ? "" : json.optString(KEY_PAYLOAD);
    }

    private static JSONObject parse(String payload) {
        try {
            return payload == null ? null : new JSONObject(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
