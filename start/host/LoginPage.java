package host;

import android.app.Activity;
import android.webkit.WebView;

import com.welbelor.mocaa.R;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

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
        Page page = open();
        String url = shadowOf(page.webView).getLastLoadedUrl();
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
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, location);
        page.returnResult();
    }

    /** Closes the login page that is showing without signing in. */
    public static void cancel() {
        Page page = open();
        page.browser.finish();
        page.returnResult();
    }

    private static Page open() {
        ShadowActivity game = shadowOf(GameHost.controller.get());
        ShadowActivity.IntentForResult started, login = null;
        while ((started = game.getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && InAppBrowserActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                login = started;
            }
        }
        if (login == null) {
            throw new AssertionError("no login page is showing");
        }
        Page page = new Page();
        page.requestCode = login.requestCode;
        page.browser = Robolectric.buildActivity(InAppBrowserActivity.class, login.intent).setup().get();
        page.webView = (WebView) page.browser.findViewById(R.id.webContentView);
        return page;
    }

    private static final class Page {
        int requestCode;
        Activity browser;
        WebView webView;

        void returnResult() {
            ShadowActivity shadow = shadowOf(browser);
            shadowOf(GameHost.controller.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            GameHost.idleFor(50);
        }
    }
}
