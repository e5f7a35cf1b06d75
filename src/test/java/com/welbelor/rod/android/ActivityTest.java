/*
 * Runs the game activity the way the engine calls it. Each test launches it through GameHost and
 * calls its public methods directly or by name through GameHost.call. It then checks the replies
 * recorded in UnityPlayer.messages and the dialogs, toasts, intents, alarms and notifications that
 * appear. UnityPlayer and IgawCommon record calls in shared static lists, which clear() empties
 * before each test, and sent reads the newest reply for a method. Lifecycle steps after launch go
 * through GameHost.controller.
 */
package com.welbelor.rod.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.bishopsoft.Presto.SDK.Presto;
import com.igaworks.IgawCommon;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaSDK;

import host.GameHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's activity as the Unity engine drives it: start, device info, dialogs, alarms, Adbrix. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    UnityPlayerNativeActivity activity;

    @Before
    public void clear() {
        // The message log is static and shared by every test in the JVM; without clearing it, sent
        // could return a reply from an earlier test.
        UnityPlayer.messages.clear();
        IgawCommon.calls.clear();
    }

    /** Launches the game; the permission screens it opened are answered and forgotten. */
    static UnityPlayerNativeActivity launch() {
        UnityPlayerNativeActivity activity = GameHost.launch();
        // Launching asks for permissions through started activities; clearing them leaves only the
        // intents a test's own calls start.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The last argument Unity got for the method. */
    static String sent(String method) {
        // Walks back from the newest entry, so after ReceiveAndroidNetWork is sent with 1 and then
        // 4 it returns 4; entries hold the method at index 1 and its argument at index 2.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
            if (UnityPlayer.messages.get(i)[1].equals(method))
                return UnityPlayer.messages.get(i)[2];
        // A missing method fails the test, so a null return means Unity was sent a null argument.
        throw new AssertionError(method + " not sent");
    }

    static String message(android.app.Dialog dialog) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        return String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getMessage());
    }

    @Test
    public void startInitializesTheSdkConnectsPlayGamesAndHandsTheLifecycleOn() {
        activity = launch();
        // Starting the game initializes the SDK object with this activity and makes the activity
        // current for the engine.
        assertSame(activity, Presto.getInstance().initializedWith);
        assertSame(activity, UnityPlayer.currentActivity);
        // The Play Games connection completes asynchronously, so the test waits for the activity's
        // isConnected flag.
        GameHost.idleUntil(() -> activity.isConnected);
        assertTrue(MocaaSDK.usePlayGameService(activity));
        assertTrue(MocaaSDK.isConnectedPlayGameService());
        // The purchase manager is expected to select Play Store billing.
        assertTrue(MocaaSDK.getSdk().getPurchaseManager().getCurrentStore() instanceof unnamed.PlayStoreBilling);

        GameHost.controller.pause().stop().destroy();
        // Only resume, pause and quit reach the engine player, in that order; stop adds no call of
        // its own.
        assertEquals(List.of("resume", "pause", "quit"), activity.mUnityPlayer.calls);
        // The tracking calls run in order: start the application, register the deferred-link
        // listener, then one session start and its end.
        assertEquals(List.of("startApplication", "setDeferredLinkListener", "startSession", "endSession"), IgawCommon.calls);
        // Destroying the activity also releases the SDK.
        assertNull(MocaaSDK.getSdk());
    }

    @Test
    public void aRefusedPermissionStopsTheStartWithADialogThatEndsTheGame() {
        // Kept to show that a refused permission leaves the SDK object unchanged.
        Object sdk = MocaaSDK.getSdk();
        GameHost.prepareDevice();
        GameHost.controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        GameHost.answerPermissions(false);
        GameHost.idleFor(200);
        assertSame(sdk, MocaaSDK.getSdk()); // not initialized
        // The dialog must show this exact text.
        assertEquals("권한을 허용하지 않으시면 앱이 정상적으로 동작하지 않습니다.", message(ShadowDialog.getLatestDialog()));
        GameHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog kills the game's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceInfoIsSentToUnity() throws Exception {
        activity = launch();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Wi-Fi as the active network is expected to be reported as 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300,000,000 free bytes are expected back as 300, that is, in units of 1,000,000 bytes.
        memory.availMem = 300_000_000L;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Each method is called by name, as the engine calls it; some reply under another name,
        // such as getAPNType under ReceiveAndroidNetWork.
        for (String call : new String[] {"getAPNType", "GetVersionName", "GetTotalMemory", "GetAvailMemory",
                "GetCpuName", "GetNumCores", "GetMaxCpuFreq", "GetVersion", "GetRomMemroy"})
            GameHost.call(activity, call);
        assertEquals("1", sent("ReceiveAndroidNetWork"));
        assertEquals("1.0", sent("SetVersionName"));
        assertTrue(Float.parseFloat(sent("GetTotalMemory")) > 0);
        // trim allows padding around the number.
        assertEquals("300", sent("GetAvailMemory").trim());
        assertNotNull(sent("GetCpuName"));
        assertTrue(Integer.parseInt(sent("GetNumCores")) > 0);
        assertEquals("N/A", sent("GetMaxCpuFreq")); // this host has no /system/bin/cat
        assertTrue(sent("GetVersion").contains(Build.MODEL));
        // ROM memory comes back as two numbers, each followed by a dollar sign, for example
        // 1024$512$.
        assertTrue(sent("GetRomMemroy").matches("\\d+\\$\\d+\\$"));

        // LTE on mobile, with an APN name in the extra info, must be reported as 4.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(lte).setExtraInfo("lte.apn");
        shadowOf(cm).setActiveNetworkInfo(lte);
        activity.getAPNType();
        assertEquals("4", sent("ReceiveAndroidNetWork"));
        // UMTS with no APN name is reported as 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        activity.getAPNType(); // no extra info (APN name)
        assertEquals("2", sent("ReceiveAndroidNetWork"));
        // No active network is reported as -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.getAPNType();
        assertEquals("-1", sent("ReceiveAndroidNetWork"));
    }

    @Test
    public void aCrashIsToastedAndLoggedThenEndsTheProcessThroughTheDefaultHandler() throws Exception {
        // The handler is JVM-wide, so the finally block restores it for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> ended = new ArrayList<>();
        // A recording handler installed before launch; the game is expected to put its own handler
        // in front of it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
        try {
            activity = launch();
            RuntimeException crash = new RuntimeException("boom");
            // Calls whatever handler is now installed, which is the game's, directly on the test
            // thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The toast reads "Crash: " followed by the exception message.
            assertEquals("Crash: boom", ShadowToast.getTextOfLatestToast());
            // An uncaught exception on a real thread must also go through the game's handler.
            Thread worker = new Thread(() -> { throw new IllegalStateException("worker"); });
            worker.start();
            worker.join();
            // The original handler receives the same exception objects, so the game passes crashes
            // on after toasting them.
            assertEquals(crash, ended.get(0));
            assertEquals("worker", ended.get(1).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void exitDialogPausesTheGameCancelResumesItAndConfirmEndsIt() {
        activity = launch();
        activity.showExitGameTips();
        // The toast and dialog are checked only after idling, giving work posted to the main
        // looper time to run.
        GameHost.idleFor(50);
        assertEquals(activity.getString(R.string.exittips), ShadowToast.getTextOfLatestToast());

        activity.showExitGameDia();
        GameHost.idleFor(50);
        assertEquals("종료 하시겠습니까?", message(ShadowDialog.getLatestDialog()));
        // Showing the exit dialog pauses the engine.
        assertEquals("pause", activity.mUnityPlayer.calls.get(activity.mUnityPlayer.calls.size() - 1));
        // Cancel resumes the engine and starts a new tracking session without killing the process.
        GameHost.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("resume", activity.mUnityPlayer.calls.get(activity.mUnityPlayer.calls.size() - 1));
        assertEquals("startSession", IgawCommon.calls.get(IgawCommon.calls.size() - 1));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.showExitGameDia();
        GameHost.idleFor(50);
        // Confirm ends the process.
        GameHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void updateDialogSendsTheChoiceAndTheProgressDialogClosesAt100() {
        activity = launch();
        activity.showDownLoadDialog();
        GameHost.idleFor(50);
        assertEquals(activity.getString(R.string.soft_update_info), message(ShadowDialog.getLatestDialog()));
        GameHost.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Declining sends laterUpdate with a null argument.
        assertNull(sent("laterUpdate"));

        activity.showDownLoadDialog();
        GameHost.idleFor(50);
        GameHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting sends startUpdate with an empty string and swaps the question for a progress
        // dialog.
        assertEquals("", sent("startUpdate"));
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.soft_updating), ((ShadowAlertDialog) shadowOf(progress)).getTitle());
        // Progress arrives as a percentage string and is parsed into the bar, here 40.
        activity.setDownLoadProgress("40");
        android.widget.ProgressBar bar = progress.findViewById(R.id.update_progress);
        assertEquals(40, bar.getProgress());
        assertTrue(progress.isShowing());
        // At 100 the progress dialog is dismissed.
        activity.setDownLoadProgress("100");
        assertFalse(progress.isShowing());
    }

    @Test
    public void installCopyScanRestartAndBack() throws Exception {
        activity = launch();
        File apk = File.createTempFile("update", ".apk");
        // An existing file opens the package installer with a file: URI built from its path.
        activity.installApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        // A path that does not exist starts nothing.
        activity.installApk(apk.getPath() + ".missing");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.CopyText("GIFT-2024");
        GameHost.idleFor(50);
        // The clipboard is read after idling, so the copy may run later on the main looper.
        assertEquals("GIFT-2024", activity.getSystemService(ClipboardManager.class).getText().toString());

        activity.restartActivity();
        GameHost.controller.pause().stop();
        // restartActivity takes effect on stop: the activity relaunches with its own original
        // intent.
        assertSame(activity.getIntent(), shadowOf(activity).getNextStartedActivity());

        activity.Result_Scanning("Tampered client");
        GameHost.idleFor(50);
        // A scan result is shown in a dialog whose confirm button finishes the game.
        assertEquals("Tampered client", message(ShadowDialog.getLatestDialog()));
        GameHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGameFinishesAndAStopWithoutRestartStartsNothing() {
        activity = launch();
        GameHost.controller.pause().stop();
        // Stopping without an earlier restartActivity relaunches nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.backGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmsAreDailyAndTheReceiverHandsOnlyAFreshOneToTheService() {
        activity = launch();
        // The current hour has already begun, so an alarm for it must be set for tomorrow.
        Calendar at = Calendar.getInstance();
        activity.setAlarmA(String.valueOf(at.get(Calendar.HOUR_OF_DAY)), "Stamina", "Your stamina is full");
        activity.setAlarmB("12", "Lunch", "Boss raid");
        activity.setAlarmC("20", "Night", "Arena");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Each setter schedules its own alarm, giving three.
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm stamina = alarms.getScheduledAlarms().stream()
                .filter(a -> "1".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("ID"))).findFirst().get();
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Called at 14:37, for example, the expected trigger is 14:00:00.000 tomorrow.
        at.add(Calendar.DAY_OF_MONTH, 1); // this hour has begun: the first alarm is tomorrow
        assertEquals(at.getTimeInMillis(), stamina.triggerAtTime);
        // The alarm repeats every 24 hours.
        assertEquals(AlarmManager.INTERVAL_DAY, stamina.interval);
        Intent alarm = shadowOf(stamina.operation).getSavedIntent();
        // The intent carries its own trigger time as mtime in milliseconds, and the receiver
        // compares it with the clock.
        assertEquals(String.valueOf(at.getTimeInMillis()), alarm.getStringExtra("mtime"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        // An mtime 6 seconds old is treated as stale and starts no service.
        activity.sendBroadcast(new Intent(alarm).putExtra("mtime", String.valueOf(System.currentTimeMillis() - 6000)));
        GameHost.idleFor(50);
        assertNull(shadowOf(app).getNextStartedService());
        // An mtime of now passes, and the receiver starts the notification service with the text
        // and ID.
        activity.sendBroadcast(new Intent(alarm).putExtra("mtime", String.valueOf(System.currentTimeMillis())));
        GameHost.idleFor(50);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MLService.class.getName(), service.getComponent().getClassName());
        assertEquals("Your stamina is full", service.getStringExtra("内容"));
        assertEquals("1", service.getStringExtra("ID"));
        // Running the service's start command posts the notification under ID 1, the alarm's ID.
        Robolectric.buildService(MLService.class, service).create().startCommand(0, 1);
        Notification reminder = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Stamina", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", reminder.extras.getString(Notification.EXTRA_TEXT));
        // A tap opens the game activity, and auto-cancel removes the notification after the tap.
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Resuming the game cancels all three alarms and clears posted notifications.
        GameHost.controller.pause().resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void adbrixEventsReachTheirSdk() throws Exception {
        activity = launch();
        // The launch already recorded tracking calls; clearing them isolates the five forwarded
        // events.
        IgawCommon.calls.clear();
        GameHost.call(activity, "AdbrixRetention", "tutorial");
        GameHost.call(activity, "AdbrixfirstTimeExperience", "stage1");
        GameHost.call(activity, "AdbrixBuy", "gem_100");
        GameHost.call(activity, "AdbrixCohort1", "vip");
        GameHost.call(activity, "AdbrixCohort3", "guild");
        // Each call maps to one recorded SDK call; for example, AdbrixCohort3 with guild becomes
        // setCustomCohort:COHORT_3=guild.
        assertEquals(List.of("retention:tutorial", "firstTimeExperience:stage1", "buy:gem_100",
                "setCustomCohort:COHORT_1=vip", "setCustomCohort:COHORT_3=guild"), IgawCommon.calls);
    }

    @Test
    public void sdkUtilsWaitsForARequestThenShowsItsResult() {
        activity = launch();
        SDKUtils.startWaitingIndicator(activity);
        android.app.Dialog earlier = ShadowDialog.getLatestDialog();
        SDKUtils.startWaitingIndicator(activity);
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        // Starting a second indicator hides the first, so only the newest waiting dialog shows.
        assertFalse(earlier.isShowing());
        assertTrue(waiting.isShowing());
        String[] shown = new String[1];
        MocaaSDK.checkMaintenance(activity, result -> {
            // The callback stops the indicator and shows the result before it sets shown[0], which
            // the test waits on.
            SDKUtils.stopWaitingIndicator();
            SDKUtils.showApiResult(activity, result);
            shown[0] = result.toResultDescription();
        });
        GameHost.idleUntil(() -> shown[0] != null);
        assertFalse(waiting.isShowing());
        assertTrue(shown[0].contains("maintenance"));
        // The result dialog shows the same description text the callback captured.
        assertEquals(shown[0], message(ShadowDialog.getLatestDialog()));
    }
}
