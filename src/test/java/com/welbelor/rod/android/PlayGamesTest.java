/*
 * Checks the Play Games flow two ways: through the game activity, whose connection state is also
 * read through MocaaSDK, and through GoogleCalls, a helper built on the activity. Removing the
 * test Google account forces the sign-in resolution path, and launchWithoutGoogleAccount does so
 * after GameHost.prepareDevice. Connecting is asynchronous, so each test waits on isConnected,
 * isLogin or the listener lists before it asserts. Relaunching through GameHost.controller shows
 * what a later start remembers.
 */
package com.welbelor.rod.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaApiResult;

import host.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Play Games from the activity (through MocaaSDK) and the game scripts' GoogleCalls helper. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The test account, of the com.google type, removed and added back by the tests.
     */
    static final Account GOOGLE = new Account(GameHost.GOOGLE_ACCOUNT, "com.google");
    UnityPlayerNativeActivity activity;

    @Before
    public void clear() {
        // Clears the static engine log so ActivityTest.sent reads only this test's replies.
        UnityPlayer.messages.clear();
    }

    static void removeGoogleAccount() {
        // Removes the account directly, without asking the user.
        AccountManager.get(RuntimeEnvironment.getApplication()).removeAccountExplicitly(GOOGLE);
    }

    static UnityPlayerNativeActivity launchWithoutGoogleAccount() {
        GameHost.prepareDevice();
        // The account is removed after device preparation and before the activity is built, so the
        // first sign-in finds no account.
        removeGoogleAccount();
        GameHost.controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // Grants permissions so the launch goes on to sign in.
        GameHost.answerPermissions(true);
        shadowOf(GameHost.controller.get()).clearNextStartedActivities();
        return GameHost.controller.get();
    }

    @Test
    public void firstLaunchConnectsAchievementsFollowThePlayerAndSigningOutOnTheirScreenDisconnects() {
        activity = ActivityTest.launch();
        GameHost.idleUntil(() -> activity.isConnected);
        // The status query answers 1 while connected.
        activity.queryUseplaygamestatus();
        assertEquals("1", ActivityTest.sent("QueryUseplaygamestatusResult"));
        assertTrue(MocaaSDK.getGoogleApiClient().isConnected());

        // An unlocked achievement shows up in the unlocked list carried by the achievements
        // screen's intent.
        activity.unlockAchievement("first_win");
        activity.showAchievement();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UnityPlayerNativeActivity.REQUEST_ACHIEVEMENTS, screen.requestCode);
        assertTrue(screen.intent.getStringArrayListExtra("unlocked").contains("first_win"));

        // RESULT_OK from the screen leaves the connection up.
        activity.onActivityResult(screen.requestCode, Activity.RESULT_OK, null);
        assertTrue(MocaaSDK.isConnectedPlayGameService());
        // RESULT_RECONNECT_REQUIRED, the code Play Games returns when the player signs out from
        // its screen, disconnects and reports status 2.
        activity.onActivityResult(screen.requestCode, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals("2", ActivityTest.sent("QueryUseplaygamestatusResult"));
        assertFalse(MocaaSDK.isConnectedPlayGameService());
    }

    @Test
    public void laterLaunchesReconnectOnlyAPlayerWhoKeptPlayGames() {
        activity = ActivityTest.launch();
        GameHost.idleUntil(() -> activity.isConnected);
        // After a full destroy, the next launch reconnects by itself because the player kept Play
        // Games.
        GameHost.controller.pause().stop().destroy();
        activity = ActivityTest.launch();
        GameHost.idleUntil(() -> activity.isConnected);
        assertTrue(MocaaSDK.isConnectedPlayGameService());

        MocaaApiResult[] out = {null};
        // Disconnecting through the SDK reports success and turns off the use flag that later
        // launches check.
        MocaaSDK.disconnectPlayGameService(activity, r -> out[0] = r);
        GameHost.idleUntil(() -> out[0] != null);
        assertTrue(out[0].isSuccess());
        assertFalse(MocaaSDK.usePlayGameService(activity));

        GameHost.controller.pause().stop().destroy();
        activity = ActivityTest.launch();
        // Waits a full second to show that no reconnect happens by itself.
        GameHost.idleFor(1000);
        assertFalse(MocaaSDK.isConnectedPlayGameService());
        // Asking for the achievements connects again and tells Unity.
        activity.showAchievement();
        // Waits for the status reply, since that message is what the game hears.
        GameHost.idleUntil(() -> UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("QueryUseplaygamestatusResult")));
        assertEquals("1", ActivityTest.sent("QueryUseplaygamestatusResult"));
        assertTrue(MocaaSDK.isConnectedPlayGameService());
    }

    @Test
    public void withoutAGoogleAccountTheSignInAsksForOneAndConnectsOnceItIsAdded() {
        activity = launchWithoutGoogleAccount();
        // With no account, sign-in starts an intent-sender resolution, which the test waits for.
        GameHost.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest ask = shadowOf(activity).getLastIntentSenderRequest();
        assertFalse(MocaaSDK.isConnectedPlayGameService());

        // Adding the account before returning RESULT_OK lets the retried connect succeed.
        AccountManager.get(activity).addAccountExplicitly(GOOGLE, null, null);
        activity.onActivityResult(ask.requestCode, Activity.RESULT_OK, null);
        GameHost.idleUntil(() -> activity.isConnected);
        assertTrue(MocaaSDK.isConnectedPlayGameService());
    }

    @Test
    public void googleCallsLoadsThePlayerAndFriendsAndKeepsAchievementsAndBestScores() {
        activity = ActivityTest.launch();
        GameHost.idleUntil(() -> activity.isConnected);
        // One person in the account's circles, so the friends load returns a single friend.
        People.CIRCLES.put(GameHost.GOOGLE_ACCOUNT, List.of(new Person("42", "Guild Friend")));
        GoogleCalls calls = new GoogleCalls(activity);
        GoogleCalls.GoogleAccount[] me = {null};
        List<List<GoogleCalls.GoogleAccount>> friends = new ArrayList<>();
        // Callbacks receive the player and then each friends list; every successful connect adds
        // one list, which is how the test counts reconnects.
        calls.startConnect(a -> me[0] = a, friends::add);
        GameHost.idleUntil(() -> !friends.isEmpty());
        assertTrue(calls.isLogin());
        // loadMe returns the same account object the callback received.
        assertSame(me[0], calls.loadMe());
        assertEquals(GameHost.GOOGLE_ACCOUNT, me[0].getEmail());
        assertEquals("Guild Friend", friends.get(0).get(0).getDisplayName());

        calls.achievements("ach_guild");
        calls.achievementsShow(activity);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayListExtra("unlocked").contains("ach_guild"));
        // Submitted while connected.
        calls.leaderboards("lb_power", 300);
        // onStop disconnects, so the 900 submitted next is not recorded.
        calls.onStop();
        calls.leaderboards("lb_power", 900); // not connected: only reconnects
        calls.leaderboardsShow(activity, "lb_power"); // not shown while connecting
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The reconnect started by the score call loads friends a second time; only after it does
        // the leaderboard screen open.
        GameHost.idleUntil(() -> friends.size() == 2);
        calls.leaderboardsShow(activity, "lb_power");
        // The screen carries 300, so the 900 sent while disconnected was dropped.
        assertEquals(300L, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("score", 0));
    }

    @Test
    public void googleCallsWithoutAnAccountStartsOneResolutionAndReconnectsOnlyOnOk() {
        activity = ActivityTest.launch();
        GameHost.idleUntil(() -> activity.isConnected);
        // The activity connected with the account, which is then removed so the helper's own
        // connect fails.
        removeGoogleAccount();
        GoogleCalls calls = new GoogleCalls(activity);
        calls.startConnect(a -> fail(), f -> fail());
        GameHost.idleFor(100);
        ShadowActivity.IntentSenderRequest ask = shadowOf(activity).getLastIntentSenderRequest();
        // The resolution uses request code 9001, the code that must come back through
        // onActivityResult.
        assertEquals(9001, ask.requestCode);
        calls.onStart(); // fails again while the resolution is open: no second one
        GameHost.idleFor(100);
        // The same request object means no second resolution was started.
        assertSame(ask, shadowOf(activity).getLastIntentSenderRequest());

        // A cancelled resolution leaves the helper signed out and does not retry.
        calls.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        GameHost.idleFor(100);
        assertFalse(calls.isLogin());
        AccountManager.get(activity).addAccountExplicitly(GOOGLE, null, null);
        List<GoogleCalls.GoogleAccount> me = new ArrayList<>();
        // After the account is added, a fresh startConnect signs in and delivers the player.
        calls.startConnect(me::add, f -> { });
        GameHost.idleUntil(() -> calls.isLogin());
        assertEquals(GameHost.GOOGLE_ACCOUNT, me.get(0).getEmail());
    }
}
