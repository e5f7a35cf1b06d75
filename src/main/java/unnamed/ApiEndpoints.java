/*
 * Builds every platform URL from the settings read at call time: the server mode picks a host
 * prefix, the region becomes the first path segment, and each Endpoint supplies the path after it.
 */
package unnamed;

import android.text.TextUtils;

import com.welbelor.mocaa.MocaaSDK;

import java.util.Locale;

/**
 * The platform API's URLs: the host by the settings' server mode (alpha- and dev- hosts beside the
 * live one), the region as the first path segment.
 */
public class ApiEndpoints {
    static final String HOST = "mapi.platform.example";

    public enum Endpoint {
        TOKEN("/auth/token"),
        INIT("/init"),
        MAINTENANCE("/maintenance"),
        BANNER("/banner"),
        REGIST_DEVICE("/push/device"),
        PUSH_ON_OFF("/push/onoff"),
        PUSH_OPEN("/push/open"),
        DELETE_DEVICE("/push/delete"),
        GAME_LOG("/log/game"),
        PLATFORM_LOG("/log/platform"),
        BANNER_LOG("/log/banner"),
        UPLOAD("/upload"),
        PRODUCTS("/billing/products"),
        PLAYGAME_SIGNIN("/playgame/signin"),
        PLAYGAME_SIGNOUT("/playgame/signout"),
        LOGIN("/account/login"),
        LOGOUT("/account/logout"),
        ACCOUNT_INFO("/account/info"),
        DISCONNECT("/account/disconnect");

        final String path;

        Endpoint(String path) {
            this.path = path;
        }
    }

    private ApiEndpoints() {
    }

    public static String getUrl(Endpoint endpoint) {
        ClientConfig settings = MocaaSDK.getSdk().getSettings();
        String mode = settings.getServerMode();
        // Equals is called on the literals, so a null mode gives the live host. For example,
        // "SERVER_ALPHA" gives "alpha-", "SERVER_DEV" gives "dev-", and any other value gives no
        // prefix.
        String prefix = "SERVER_ALPHA".equals(mode) ? "alpha-" : "SERVER_DEV".equals(mode) ? "dev-" : "";
        String region = settings.getMocaaRegion();
        // An empty or null region falls back to "kr"; otherwise it is lower-cased with the root
        // locale, so "JP" becomes "jp".
        region = TextUtils.isEmpty(region) ? "kr" : region.toLowerCase(Locale.ROOT);
        return "https://" + prefix + HOST + "/" + region + endpoint.path;
    }
}
