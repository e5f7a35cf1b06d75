package host;

import android.app.Activity;
import android.webkit.WebView;

import com.welbelor.mocaa.R;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the player on the login page the game opened in its in-app browser: signs in with an
 * account (the page's form is sent to the stand-in server, whose answer goes to the page's
 * WebViewClient as the browser would hand it on) or closes the page. The page's result goes back
 * to the game's activity.
 */
public final class LoginPage {
    private LoginPage() {
    }

    /** Signs in on the login page that is showing with the given account. */
    public static void signIn(String account) throws Exception {
        WebView webView = page();
        String url = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("account=" + URLEncoder.encode(account, "UTF-8")).getBytes("UTF-8"));
        }
        String location = conn.getHeaderField("Location");
        if (conn.getResponseCode() != 302 || location == null) {
            throw new AssertionError("login page answered " + conn.getResponseCode());
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        GameHost.closeFinished();
    }

    /** Closes the login page that is showing without signing in. */
    public static void cancel() throws Exception {
        page();
        GameHost.top().finish();
        GameHost.closeFinished();
    }

    /** The web view of the login page the game has opened. */
    private static WebView page() throws Exception {
        GameHost.showStartedScreens();
        Activity browser = GameHost.top();
        if (!(browser instanceof InAppBrowserActivity)) {
            throw new AssertionError("no login page is showing");
        }
        return (WebView) browser.findViewById(R.id.webContentView);
    }
}
