/*
 * Drives the SDK's web pages under Robolectric. Each test launches the game through GameHost and
 * waits until the SDK exists and has a non-empty device token, then calls a MocaaSDK show method.
 * That call starts a HostActivity from the game, and the host starts one or more
 * InAppBrowserActivity screens for result. host, browsers and browser build those screens from the
 * recorded intents, and close clicks a button and hands the browser's result back to its host.
 * closed and coupons gather listener callbacks, so their counts show which pages reported, and
 * both do-not-open lists are emptied before each test.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.R;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standin.PlatformApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notice, event, CS, FAQ, banner and coupon pages opened through MocaaSDK after the game's init. */
@RunWith(RobolectricTestRunner.class)
public class WebPopupTest {
    UnityPlayerNativeActivity game;
    /**
     * Counts onClosed reports from listener and from the coupon listeners; one test adds 10
     * instead of 1 so its own callback can be told apart from the others.
     */
    int closed;
    /**
     * Shared popup listener: each page opened with it adds one to closed when it reports closing.
     */
    final MocaaListener.PopupListener listener = () -> closed++;
    /**
     * Coupon results in arrival order, so index 0 holds the first coupon link handled.
     */
    final List<MocaaCouponResult> coupons = new ArrayList<>();

    @Before
    public void start() {
        game = GameHost.launch();
        // The tests expect the SDK to be fully initialized, with a device token, before any page
        // is opened.
        GameHost.idleUntil(() -> MocaaSDK.getSdk() != null && !MocaaSDK.getSdk().getSettings().getDeviceToken().isEmpty());
        // Drops the permission screens the launch started, so the next started intent a test reads
        // is the host its own show call opened.
        shadowOf(game).clearNextStartedActivities();
        // The lists keep their entries in preferences across tests; clearing both stops one test's
        // checkbox from suppressing another test's page.
        MocaaDoNotOpenTodayList.getInstance(game).mPreferences.edit().clear().commit();
        MocaaDoNotOpenNeverList.getInstance(game).mPreferences.edit().clear().commit();
    }

    HostActivity host() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Each call consumes one started intent and sets up a HostActivity from it, or returns
        // null when the game started nothing.
        return intent == null ? null : Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    /** The browsers the host started, in launch order (Robolectric hands them out last first). */
    List<InAppBrowserActivity> browsers(Activity host) {
        List<InAppBrowserActivity> browsers = new ArrayList<>();
        ShadowActivity.IntentForResult started;
        // Drains every start-for-result the host recorded; starts that are not browsers are
        // consumed and dropped.
        while ((started = shadowOf(host).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent().getClassName().equals(InAppBrowserActivity.class.getName())) {
                // Inserting at index 0 reverses the shadow's order, so starts A then B give the
                // list [A, B].
                browsers.add(0, Robolectric.buildActivity(InAppBrowserActivity.class, started.intent).setup().get());
            }
        }
        return browsers;
    }

    InAppBrowserActivity browser(Activity host) {
        List<InAppBrowserActivity> browsers = browsers(host);
        // Fails the test unless the host opened exactly one browser.
        assertEquals(1, browsers.size());
        return browsers.get(0);
    }

    static WebView web(Activity browser) {
        // The shadow of this WebView exposes the last URL and headers the browser loaded.
        return browser.findViewById(R.id.webContentView);
    }

    static int shown(Activity browser, int id) {
        // Gives View.VISIBLE, INVISIBLE or GONE, so tests can check which parts of the frame a
        // page type shows.
        return browser.findViewById(id).getVisibility();
    }

    /** Presses a close button and hands the browser's result back to the host. */
    static void close(HostActivity host, InAppBrowserActivity browser, int button) {
        browser.findViewById(button).performClick();
        // A close button is expected to finish the browser before any result exists to hand on.
        assertTrue(browser.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller, so the
        // browser's result code and data are passed to the host by hand; tests then check the
        // listener count and whether the host finishes.
        shadowOf(host).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    @Test
    public void noticeCsAndFaqShowTheTopFrameWithTheCsHeaders() {
        String[] pages = {"notice", "cs", "faq"};
        // The same checks run for the three page types; i picks both the show call and the path
        // segment in pages[i].
        for (int i = 0; i < pages.length; i++) {
            if (i == 0) MocaaSDK.showNotice(game, listener);
            if (i == 1) MocaaSDK.showCS(game, listener);
            if (i == 2) MocaaSDK.showFAQ(game, listener);
            HostActivity host = host();
            InAppBrowserActivity browser = browser(host);
            ShadowWebView page = shadowOf(web(browser));
            // For i == 1 the URL must contain "/web/cs?"; the URL itself is the failure message,
            // so a mismatch shows what was loaded.
            assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("/web/" + pages[i] + "?"));
            // Each of these pages is loaded with the service code header and a Bearer
            // authorization header.
            assertEquals("YOUR_SERVICE_CODE", page.getLastAdditionalHttpHeaders().get("X-WELBELOR-ServiceCode"));
            assertTrue(page.getLastAdditionalHttpHeaders().get("X-WELBELOR-Authorization").startsWith("Bearer "));
            // These page types use the top frame with close and scroll-to-top buttons and hide the
            // bottom bar.
            assertEquals(View.VISIBLE, shown(browser, R.id.layoutTop));
            assertEquals(View.VISIBLE, shown(browser, R.id.btnScrollTop));
            assertEquals(View.GONE, shown(browser, R.id.layoutBottom));
            close(host, browser, R.id.btnCloseWindow);
            // closed rises by one per page, reaching 3 after the third close, so each page reports
            // exactly once.
            assertEquals(i + 1, closed);
            // Closing the browser also ends the host that opened it.
            assertTrue(host.isFinishing());
        }
    }

    @Test
    public void backGoesBackInThePageThenClosesAndScrollTopScrolls() {
        MocaaSDK.showNotice(game, listener);
        InAppBrowserActivity browser = browser(host());
        WebView view = web(browser);
        // Scrolls down 900 pixels so the scroll-to-top button has something to undo.
        view.scrollTo(0, 900);
        browser.findViewById(R.id.btnScrollTop).performClick();
        // Idles the main looper for a second so a scroll posted by the click can finish before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, view.getScrollY());
        // With history present, back steps back in the WebView and leaves the browser open.
        shadowOf(view).setCanGoBack(true);
        browser.findViewById(R.id.btnBack).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // Without history, the same back button closes the browser.
        shadowOf(view).setCanGoBack(false);
        browser.findViewById(R.id.btnBack).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void eventCheckedDoNotOpenTodayStaysClosedButStillReportsOnClosed() {
        // With both open options set to true, the test expects the bottom frame: the top bar is
        // hidden and both do-not-open checkboxes are shown.
        MocaaSDK.showEventWithOpenOptions(game, true, true, listener);
        HostActivity host = host();
        InAppBrowserActivity browser = browser(host);
        assertTrue(shadowOf(web(browser)).getLastLoadedUrl().contains("/web/event?"));
        assertEquals(View.GONE, shown(browser, R.id.layoutTop));
        assertEquals(View.VISIBLE, shown(browser, R.id.chkDontOpenToday));
        assertEquals(View.VISIBLE, shown(browser, R.id.chkDontOpenNaver));
        // Ticking do-not-open-today before closing records this event page, so it is skipped on
        // later opens the same day.
        browser.findViewById(R.id.chkDontOpenToday).performClick();
        close(host, browser, R.id.btnCloseWindowBottom);
        assertEquals(1, closed);

        MocaaSDK.showEvent(game, listener);
        host = host();
        // The second open finds the page suppressed: the host starts no browser and finishes at
        // once, yet the listener still fires, taking closed to 2.
        assertTrue(browsers(host).isEmpty());
        assertTrue(host.isFinishing());
        assertEquals(2, closed);
    }

    @Test
    public void doNotOpenListsKeepUrlsForGoodOrForADay() {
        MocaaDoNotOpenList never = MocaaDoNotOpenNeverList.getInstance(game);
        MocaaDoNotOpenList today = MocaaDoNotOpenTodayList.getInstance(game);
        // 86,400,000 + 60,000 ms before now, just over one day, so a day-limited entry has
        // expired.
        long dayAndMinuteAgo = System.currentTimeMillis() - 24 * 3600_000L - 60_000L;
        // Each list stores a time under the URL key, so an aged entry can be written directly.
        never.mPreferences.edit().putLong("https://a", dayAndMinuteAgo).commit();
        today.mPreferences.edit().putLong("https://a", dayAndMinuteAgo).commit();
        today.addURL("https://b");
        // The never list keeps an entry however old it is.
        assertTrue(never.containsURL("https://a"));
        // The today list reports the expired entry as absent and, as the next line checks, also
        // removes it from its preferences.
        assertFalse(today.containsURL("https://a"));
        assertFalse(today.mPreferences.contains("https://a"));
        assertTrue(today.containsURL("https://b"));
        // The two lists are separate stores: a URL added to today is not in never.
        assertFalse(never.containsURL("https://b"));
    }

    @Test
    public void bannersOpenHighestPriorityFirstAndLogViewCloseAndLink() throws Exception {
        // Clears earlier log requests so only this test's banner events are counted.
        PlatformApi.LOGS.clear();
        MocaaSDK.showBanner(game, listener);
        // Banners are opened after an asynchronous fetch, so the test waits until the game has
        // started the host.
        GameHost.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        HostActivity host = host();
        List<InAppBrowserActivity> browsers = browsers(host);
        // Two banners open; in launch order the banner with id 2 comes before id 1.
        assertEquals(2, browsers.size());
        InAppBrowserActivity sale = browsers.get(0);
        InAppBrowserActivity welcome = browsers.get(1);
        assertEquals(2, sale.getIntent().getIntExtra("kBANNER_ID", 0));
        assertEquals(1, welcome.getIntent().getIntExtra("kBANNER_ID", 0));
        // Only banner 1 offers the never-open checkbox.
        assertEquals(View.GONE, shown(sale, R.id.chkDontOpenNaver));
        assertEquals(View.VISIBLE, shown(welcome, R.id.chkDontOpenNaver));
        // Banner 1's page is loaded straight from the content field of the first banner the
        // platform returned.
        assertEquals(PlatformApi.BANNERS.get(0).getString("content"), shadowOf(web(welcome)).getLastLoadedUrl());

        WebViewClient client = shadowOf(web(sale)).getWebViewClient();
        // Finishing the page load by hand is expected to log the view event for banner 2.
        client.onPageFinished(web(sale), shadowOf(web(sale)).getLastLoadedUrl());
        // The client takes a market: link over (returns true) instead of loading it in the page,
        // and a link event is expected to be logged.
        assertTrue(client.shouldOverrideUrlLoading(web(sale), "market://details?id=com.example.sale"));
        close(host, sale, R.id.btnCloseWindowBottom);
        // Closing the first banner does not call the listener; only the close of the last open
        // banner does, taking closed to 1.
        assertEquals(0, closed);
        close(host, welcome, R.id.btnCloseWindowBottom);
        assertEquals(1, closed);
        // Log requests go out asynchronously, so the test waits for at least four before reading
        // them.
        GameHost.idleUntil(() -> PlatformApi.LOGS.size() >= 4);
        List<String> logs = new ArrayList<>();
        for (JSONObject log : PlatformApi.LOGS) {
            // Each log is flattened to id, code and event type: banner_id 2, banner_code BN002 and
            // event_type view give "2BN002 view".
            logs.add(log.optInt("banner_id") + log.optString("banner_code") + " " + log.optString("event_type"));
        }
        // containsAll ignores order and extra entries, because the log requests can arrive in any
        // order.
        assertTrue(logs.toString(), logs.containsAll(List.of("2BN002 view", "2BN002 link", "2BN002 close", "1BN001 close")));
    }

    @Test
    public void aPageOpenedFromTheCloseOfAnotherHearsItsOwnClose() {
        // Each close opens the next page: a notice, a second notice, then a coupon page whose
        // onClosed adds 10. The two notice listeners never touch closed, so a final 10 means the
        // coupon listener fired once.
        MocaaSDK.showNotice(game, () -> MocaaSDK.showNotice(game, () -> MocaaSDK.showCoupon(game, 5, new MocaaListener.CouponListener() {
            public void onClosed() {
                closed += 10;
            }

            public void onResult(MocaaCouponResult result) {
            }
        })));
        // The controller is kept so this host can be destroyed later, at the point a device would
        // destroy it.
        ActivityController<HostActivity> first = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        close(first.get(), browser(first.get()), R.id.btnCloseWindow);
        // The first close queued the second notice's host.
        ActivityController<HostActivity> second = Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // the host closed first is destroyed only after the next one is up, as on a device
        first.destroy();
        close(second.get(), browser(second.get()), R.id.btnCloseWindow);
        // The second notice's close opens the coupon host.
        HostActivity coupon = host();
        second.destroy();
        close(coupon, browser(coupon), R.id.btnCloseWindow);
        // A missing or repeated coupon report would make this 0 or 20.
        assertEquals(10, closed);
    }

    @Test
    public void loginAndCouponPagesLoadALinkWithABadEscape() {
        // The login and coupon browser types are started directly, without the SDK.
        for (int type : new int[] {InAppBrowserActivity.kACTIVITY_TYPE_LOGIN, InAppBrowserActivity.kACTIVITY_TYPE_COUPON}) {
            Intent intent = new Intent(game, InAppBrowserActivity.class).putExtra("kKEY_ACTIVITY_TYPE", type)
                    .putExtra("kKEY_URL", "https://mapi.platform.example/kr/web/notice");
            WebView view = web(Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get());
            // The trailing % is not a valid percent escape, yet the client still takes the link
            // over (true) and loads it itself.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://mapi.platform.example/kr/web/faq?q=100%"));
            // The URL is loaded exactly as given, neither decoded nor re-encoded.
            assertEquals("https://mapi.platform.example/kr/web/faq?q=100%", shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void bannerMarketLinkOnADeviceWithoutAStoreStaysInThePage() {
        MocaaSDK.showBanner(game, listener);
        GameHost.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        // Takes the first banner browser in launch order.
        WebView view = web(browsers(host()).get(0));
        // With activity checking on, Robolectric throws when no activity resolves an intent, so a
        // market: link has no store to open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The client then returns false and leaves the link to the WebView, so the page stays
        // open.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=com.example.sale"));
    }

    @Test
    public void couponPageCarriesTheNonceAndHandsOnItsResult() {
        // 4321 is the nonce, expected as the last query parameter of the coupon URL.
        MocaaSDK.showCoupon(game, 4321, new MocaaListener.CouponListener() {
            public void onClosed() {
                closed++;
            }

            public void onResult(MocaaCouponResult result) {
                coupons.add(result);
            }
        });
        HostActivity host = host();
        InAppBrowserActivity browser = browser(host);
        WebView view = web(browser);
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().contains("/web/coupon?") );
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("nonce=4321"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "wmp://Coupon#%7B%22coupon%22%3A%22GIFT-1%22%7D"));
        // The scheme also matches in upper case, and a fragment that is not JSON still yields a
        // result, with code -1.
        assertTrue(client.shouldOverrideUrlLoading(view, "WMP://Coupon#not json"));
        assertEquals(1, coupons.get(0).getResultCode());
        assertEquals("GIFT-1", coupons.get(0).getResponse().optString("coupon"));
        assertEquals(-1, coupons.get(1).getResultCode());
        // Handing on results does not close the page; closed moves only when the close button is
        // pressed.
        assertEquals(0, closed);
        close(host, browser, R.id.btnCloseWindow);
        assertEquals(1, closed);
    }
}
