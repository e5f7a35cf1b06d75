/*
 * Exercises MocaaSDK login, logout, partner change and account calls under Robolectric, both
 * through the game's messages sent by GameHost.call and through MocaaSDK directly. The login and
 * changePartner helpers reset the shared result field, and their listeners store the result,
 * partner id and email; await then idles the looper until result is set, so each call must be
 * awaited before the next one. Browser-based providers are driven through LoginPage, and device
 * accounts through AccountManager, to reach both the success and the failure paths.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.AuthForGooglePlus;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.ui.HostActivity;
import com.welbelor.mocaa.ui.InAppBrowserActivity;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;
import host.LoginPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.OAuthApi;
import standin.PlatformApi;

import static com.welbelor.mocaa.client.LoginProviderType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, logout, account and partner jobs through each provider, from the game and from MocaaSDK. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    UnityPlayerNativeActivity activity;
    /**
     * The SDK controller read after launch; tests inspect its login provider, token and game
     * account number.
     */
    MocaaController sdk;
    /**
     * Last listener answer; it is set to null before each call so await waits for the new one.
     */
    MocaaApiResult result;
    /**
     * Partner id and email from the latest login or changePartner answer, compared across repeated
     * logins.
     */
    String partnerId, partnerEmail;

    @Before
    public void launch() {
        UnityPlayer.messages.clear();
        activity = GameHost.launch();
        sdk = MocaaSDK.getSdk();
        // The WELBELOR_GLOBAL auth bundle is used as the sign that SDK initialization has filled
        // the settings.
        GameHost.idleUntil(() -> sdk.getSettings().getAuthBundle(WELBELOR_GLOBAL) != null);
    }

    /**
     * Starts a login without waiting; the test signs in on LoginPage if needed, then calls await.
     */
    void login(LoginProviderType type) {
        result = null;
        MocaaSDK.login(activity, type, (r, id, email) -> { result = r; partnerId = id; partnerEmail = email; });
    }

    void changePartner(LoginProviderType type) {
        result = null;
        MocaaSDK.changePartner(activity, type, (r, id, email) -> { result = r; partnerId = id; partnerEmail = email; });
    }

    /**
     * Idles the looper until a listener has set result, then returns it.
     */
    MocaaApiResult await() {
        GameHost.idleUntil(() -> result != null);
        return result;
    }

    /**
     * Drains all activities started for a result and reports whether any was InAppBrowserActivity;
     * draining means a later call sees only new launches.
     */
    boolean loginPageOpened() {
        ShadowActivity.IntentForResult next;
        boolean page = false;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null)
            page |= next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(InAppBrowserActivity.class.getName());
        return page;
    }

    /**
     * Returns the payload of the first matching message, unlike BillingTest.sent which takes the
     * latest, so tests clear messages before relying on it.
     */
    String unity(String method) {
        for (String[] m : UnityPlayer.messages)
            if (m[1].equals(method)) return m[2];
        return null;
    }

    @Test
    public void gameLogsInAndOutThroughEachProvider() throws Exception {
        // Message names, provider types and the expected emails below are paired by index.
        String[] calls = {"userGoogleLogin", "userFacebookLogin", "userNaverLogin", "userWelbelorLogin"};
        LoginProviderType[] types = {GOOGLE_PLUS, FACEBOOK, NAVER, WELBELOR};
        for (int i = 0; i < calls.length; i++) {
            // Cleared each round so unity finds this round's KoreaLoginSuccess and not the
            // previous one's.
            UnityPlayer.messages.clear();
            GameHost.call(activity, calls[i]);
            // Only WELBELOR goes through the login page; the other providers complete without it.
            if (types[i] == WELBELOR) LoginPage.signIn("rodplayer");
            GameHost.idleUntil(() -> unity("KoreaLoginSuccess") != null);
            AuthProvider provider = sdk.getLoginProvider();
            assertEquals(types[i], MocaaSDK.getLastLoginProvider());
            assertNotEquals(0, sdk.getGameAccountNo());
            // The SDKLoginResult payload is the login token and game account number joined by '~'.
            assertEquals(sdk.getLoginToken() + "~" + sdk.getGameAccountNo(), unity("SDKLoginResult"));
            assertFalse(sdk.getLoginToken().isEmpty());
            String[] emails = {GameHost.GOOGLE_ACCOUNT, GameHost.FACEBOOK_ACCOUNT, "rodplayer@naver.com", "rodplayer@vendor.example"};
            assertEquals(emails[i], provider.getEmail());

            // BackToLogin marks the logout as done; after it the last provider is NULL, the
            // account number 0 and the provider no longer Authenticated.
            GameHost.call(activity, "Logout", "");
            GameHost.idleUntil(() -> unity("BackToLogin") != null);
            assertEquals(NULL, MocaaSDK.getLastLoginProvider());
            assertEquals(0, sdk.getGameAccountNo());
            assertNotEquals(AuthProvider.AuthStatus.Authenticated, provider.getStatus());
        }
    }

    @Test
    public void blockedAccountGetsTheDialogWhoseButtonOpensCs() throws Exception {
        login(FACEBOOK);
        assertTrue(await().isSuccess());
        // Blocks the partner id just obtained; the set is static, so finally clears it for later
        // tests.
        PlatformApi.BLOCKED.add(partnerId);
        try {
            GameHost.call(activity, "userFacebookLogin");
            GameHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("게임 접속이 제한된 계정입니다. 고객센터로 문의해주세요.",
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
            assertNull(unity("KoreaLoginSuccess"));
            // The positive button opens HostActivity with a kKEY_URL containing /web/cs.
            GameHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            GameHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent cs = shadowOf(activity).getNextStartedActivity();
            assertEquals(HostActivity.class.getName(), cs.getComponent().getClassName());
            assertTrue(cs.getStringExtra("kKEY_URL").contains("/web/cs"));
        } finally {
            PlatformApi.BLOCKED.clear();
        }
    }

    @Test
    public void browserLoginsReuseStoredTokensAndRefreshOn401() throws Exception {
        String[] emails = {"rodplayer@account.example", "rodplayer@vendor.example"};
        LoginProviderType[] types = {WELBELOR_GLOBAL, WELBELOR};
        // For each browser provider: a first login through the page, a second that reuses the
        // stored token with no page, and a third after access tokens expire that refreshes them,
        // still with no page, keeping the same partner id and game account.
        for (int i = 0; i < types.length; i++) {
            login(types[i]);
            LoginPage.signIn("rodplayer");
            assertTrue(await().isSuccess());
            assertEquals(emails[i], partnerEmail);
            int account = sdk.getGameAccountNo();
            String first = partnerId;

            login(types[i]);
            assertTrue(await().isSuccess());
            assertFalse(loginPageOpened());
            assertEquals(first, partnerId);
            assertEquals(account, sdk.getGameAccountNo());

            OAuthApi.expireAccessTokens();
            login(types[i]);
            assertTrue(await().isSuccess());
            assertFalse(loginPageOpened());
            assertEquals(first, partnerId);
            assertEquals(account, sdk.getGameAccountNo());
        }
        // the CBT login goes through its tester page and the OAuth server; the provider has no token
        // for the platform login
        Bundle cbt = new Bundle(sdk.getSettings().getAuthBundle(WELBELOR));
        sdk.getSettings().getBundle().putBundle(WELBELOR_CBT.toString(), cbt);
        login(WELBELOR_CBT);
        LoginPage.signIn("tester");
        // The partner email still arrives with the 100103 failure, so the page and OAuth steps
        // succeeded and only the platform login did not.
        assertEquals(100103, await().getResultCode());
        assertEquals("tester@publisher.example", partnerEmail);
        assertTrue(result.getErrorDescription().contains("Not implement"));

        // GUEST uses the device UUID as partner id and takes the game account number from the
        // response.
        login(GUEST);
        assertTrue(await().isSuccess());
        assertEquals(MocaaDevice.getUUID(activity), partnerId);
        assertEquals(result.getResponse().getInt("game_account_no"), sdk.getGameAccountNo());
    }

    @Test
    public void loginFailures() throws Exception {
        // the login page closed by the player
        login(WELBELOR);
        LoginPage.cancel();
        assertEquals(100202, await().getResultCode());
        // the page answers a code with a state other than the one it was opened with
        login(WELBELOR);
        GameHost.tapLink("wmp://SDK#{\"code\":\"c-1\",\"state\":\"s-1\"}");
        assertEquals(100202, await().getResultCode());
        // an OAuth error: the server refuses the client
        sdk.getSettings().getBundle().getBundle(WELBELOR.toString()).putString("WELBELOR_CLIENT_SECRET", "wrong");
        login(WELBELOR);
        LoginPage.signIn("rodplayer");
        assertEquals(100201, await().getResultCode());
        assertEquals("invalid_client", result.getErrorDescription());
        // no provider for the type
        for (LoginProviderType type : new LoginProviderType[] {KAKAO, TWITTER}) {
            login(type);
            assertEquals(100201, await().getResultCode());
        }
        // None of these failures set a last provider, so persistLogin has nothing to resume and
        // answers 100204.
        assertEquals(NULL, MocaaSDK.getLastLoginProvider());
        result = null;
        MocaaSDK.persistLogin(activity, (r, id, email) -> result = r);
        assertEquals(100204, await().getResultCode());

        // no account on the device
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // With every device account removed, the game's login reports KoreLoginFail, and FACEBOOK
        // and NAVER logins answer 100201.
        for (Account account : accounts.getAccounts()) accounts.removeAccountExplicitly(account);
        UnityPlayer.messages.clear();
        GameHost.call(activity, "userFacebookLogin");
        GameHost.idleUntil(() -> unity("KoreLoginFail") != null);
        login(FACEBOOK);
        assertEquals(100201, await().getResultCode());
        login(NAVER);
        assertEquals(100201, await().getResultCode());
        // Google asks the player to add an account; the player backs out
        login(GOOGLE_PLUS);
        // Google asks through an IntentSender; answering it with RESULT_CANCELED ends the login
        // with 100202 and leaves no last provider.
        GameHost.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(100202, await().getResultCode());
        assertEquals(NULL, MocaaSDK.getLastLoginProvider());
    }

    @Test
    public void googleLogoutBeforeLoginAnswersAndSignInEndsItsLogin() throws Exception {
        List<Integer> heard = new ArrayList<>();
        // Logout and disconnect before any login answer 100201 through their listeners rather than
        // throwing, for both Google provider classes.
        for (AuthProvider provider : new AuthProvider[] {new AuthForGooglePlus(), new GooglePlusAuthProvider()}) {
            provider.logout(activity, r -> heard.add(r.getAuthResultCode()));
            provider.disconnect(activity, r -> heard.add(r.getAuthResultCode()));
        }
        assertEquals(Arrays.asList(100201, 100201, 100201, 100201), heard);

        GooglePlusAuthProvider google = new GooglePlusAuthProvider();
        google.initialize(activity);
        MocaaAuthResult[] signedIn = {null};
        // Cleared so the peek below sees only the sign-in screen this login starts.
        shadowOf(activity).clearNextStartedActivities();
        google.login(activity, (r, id, email) -> { signedIn[0] = r; partnerEmail = email; });
        GameHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The screen's result goes straight to the provider; an auth result code of 1 marks
        // success.
        google.onActivityResult(activity, screen.requestCode, Activity.RESULT_OK, screen.intent);
        GameHost.idleUntil(() -> signedIn[0] != null);
        assertEquals(1, signedIn[0].getAuthResultCode());
        assertEquals(GameHost.GOOGLE_ACCOUNT, partnerEmail);
        // the activity stops and starts again with the login over, then again with no Google account
        for (int i = 0; i < 2; i++) {
            if (i == 1) GameHost.removeAccounts("com.google");
            google.onStop(activity);
            google.onStart(activity);
            GameHost.idleFor(200);
        }
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void releaseDuringAPartnerChangeLeavesTheNextLoginItsResult() throws Exception {
        login(GUEST);
        assertTrue(await().isSuccess());
        // The partner change is left unfinished while the SDK is released and initialized again
        // with the same settings bundle; the next WELBELOR login must still get its own success.
        MocaaSDK.changePartner(activity, WELBELOR, (r, id, email) -> { });
        // Read before release so initialize can reuse it.
        Bundle metaData = sdk.getSettings().getBundle();
        sdk.release(activity);
        boolean[] ready = {false};
        sdk.initialize(activity, metaData, (r, maintenance, message) -> ready[0] = true);
        GameHost.idleUntil(() -> ready[0]);
        login(WELBELOR);
        LoginPage.signIn("rodplayer");
        assertTrue(await().isSuccess());
    }

    @Test
    public void failedLoginAfterAGoodOneLeavesNoHalfLogin() throws Exception {
        login(GUEST);
        assertTrue(await().isSuccess());
        int guestAccount = sdk.getGameAccountNo();
        // With the Facebook account type removed, the FACEBOOK login fails and must leave no half
        // login: no provider, an empty token and GUEST still last.
        GameHost.removeAccounts("com.facebook.auth.login");
        login(FACEBOOK);
        assertEquals(100201, await().getResultCode());
        assertNull(sdk.getLoginProvider());
        assertEquals("", sdk.getLoginToken());
        assertEquals(GUEST, MocaaSDK.getLastLoginProvider());
        result = null;
        // persistLogin then resumes the guest session with its old account number.
        MocaaSDK.persistLogin(activity, (r, id, email) -> result = r);
        assertTrue(await().isSuccess());
        assertEquals(guestAccount, sdk.getGameAccountNo());
    }

    @Test
    public void changePartnerAccountInfoAndDisconnect() throws Exception {
        // Changing partner before any login is refused with 100201.
        changePartner(FACEBOOK);
        assertEquals(100201, await().getResultCode());

        login(GUEST);
        assertTrue(await().isSuccess());
        int guestAccount = sdk.getGameAccountNo();
        // Changing to the current GUEST type is refused, and KAKAO fails too, leaving the guest
        // login and account as they were.
        changePartner(GUEST);
        assertEquals(100201, await().getResultCode());
        changePartner(KAKAO);
        assertFalse(await().isSuccess());
        assertEquals(GUEST, sdk.getLoginProvider().getAuthType());
        assertEquals(guestAccount, sdk.getGameAccountNo());

        // A real change switches to FACEBOOK with its own game account, which persistLogin then
        // resumes.
        changePartner(FACEBOOK);
        assertTrue(await().isSuccess());
        assertEquals(FACEBOOK, sdk.getLoginProvider().getAuthType());
        assertEquals(FACEBOOK, MocaaSDK.getLastLoginProvider());
        int facebookAccount = sdk.getGameAccountNo();
        assertNotEquals(guestAccount, facebookAccount);

        result = null;
        MocaaSDK.persistLogin(activity, (r, id, email) -> result = r);
        assertTrue(await().isSuccess());
        assertEquals(facebookAccount, sdk.getGameAccountNo());

        result = null;
        MocaaSDK.getAccountInfo(activity, 0, r -> result = r);
        assertEquals("PTN002", await().getResponse().getJSONObject("account").getString("partner_code"));

        result = null;
        // Disconnect answers server return code 1, clears the last provider and closes the active
        // Facebook session.
        MocaaSDK.dissconnect(activity, 0, r -> result = r);
        assertEquals(1, await().getServerReturnCode());
        assertEquals(NULL, MocaaSDK.getLastLoginProvider());
        assertTrue(Session.getActiveSession().isClosed());
    }
}
