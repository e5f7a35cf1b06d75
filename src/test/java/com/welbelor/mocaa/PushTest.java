/*
 * Robolectric tests of push handling in a launched game activity. Setup waits until the SDK exists
 * and holds a device token, then clears started services, so each test sees only the service its
 * own push starts. deliver plays the GCM path: the broadcast receiver gets a RECEIVE intent, the
 * test checks that GcmIntentService was started, runs it on that intent, and reads the
 * notification posted under its fixed id. PlatformApi's DEVICES and OPENED_PUSHES hold what the
 * platform received.
 */
package com.welbelor.mocaa;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welbelor.rod.android.UnityPlayerNativeActivity;

import host.GameHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import standin.PlatformApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push: registration at init, messages arriving through the GCM receiver, opening a push. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    UnityPlayerNativeActivity game;

    @Before
    public void start() {
        game = GameHost.launch();
        // A non-empty device token means init and push registration have finished before any test
        // body runs.
        GameHost.idleUntil(() -> MocaaSDK.getSdk() != null && !MocaaSDK.getSdk().getSettings().getDeviceToken().isEmpty());
        shadowOf(app).clearStartedServices();
    }

    /** Delivers a push as GCM does and returns the notification it left, if any. */
    Notification deliver(String type, String... keyValues) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", type);
        // keyValues must come in pairs of key then value, so its length must be even.
        for (int i = 0; i < keyValues.length; i += 2) push.putExtra(keyValues[i], keyValues[i + 1]);
        new GcmBroadcastReceiver().onReceive(app, push);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created and its handler called directly, so the push work finishes before
        // deliver returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    int badge() {
        // -1 is the default, so it shows that no badge was ever saved.
        return app.getSharedPreferences("com.welbelor.mocaa.notification", 0).getInt("badge", -1);
    }

    @Test
    public void initRegistersTheGcmIdOfTheSenderFromTheInitResponse() throws Exception {
        // The sender id must come from the init response rather than the configured placeholder,
        // and the stored token must equal GCM's registration id for it.
        String sender = MocaaSDK.getSdk().getSettings().getPushSenderId();
        assertNotEquals("YOUR_PUSH_SENDER_ID", sender);
        String token = MocaaSDK.getSdk().getSettings().getDeviceToken();
        assertEquals(GoogleCloudMessaging.getInstance(app).register(sender), token);
        // The platform's record of that token must carry the configured service code.
        assertEquals("YOUR_SERVICE_CODE", PlatformApi.DEVICES.get(token).getString("service_code"));
    }

    @Test
    public void backgroundPushWithPictureNotifiesSavesBadgeHoldsWakeLockAndOpens() {
        // A two-second wake-up window: the lock is held right after delivery and released during
        // the wait that follows.
        MocaaSDK.setPushNotificationWakeUpDurationTime(2000);
        Notification n = deliver("gcm", "title", "Raid", "message", "Boss is up", "sound", "horn.ogg", "badge", "3",
                "push_no", "77", "image", "https://cdn.platform.example/raid/64x32.png", "icon", "https://cdn.platform.example/icon/16x16.png");
        assertEquals("Raid", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boss is up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(64, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertNotNull(n.getLargeIcon());
        // The sound name horn.ogg becomes the raw resource horn, without its extension, in an
        // android.resource uri.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/horn", n.sound.toString());
        assertEquals(3, badge());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        GameHost.idleUntil(() -> !lock.isHeld());

        // Opening the content intent hands the game activity a new intent; the test waits until
        // push 77 is reported opened, and the badge must then be reset to 0.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerNativeActivity.class.getName(), open.getComponent().getClassName());
        GameHost.controller.newIntent(open);
        GameHost.idleUntil(() -> PlatformApi.OPENED_PUSHES.contains(77));
        assertEquals(0, badge());
    }

    @Test
    public void foregroundPushWithoutPictureKeepsNoBadge() {
        // Putting the game activity on top of the task list makes this a foreground push: no
        // picture is shown and the badge 3 is never saved.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, UnityPlayerNativeActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        Notification n = deliver("gcm", "title", "Raid", "message", "Boss is up", "badge", "3", "push_no", "78");
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(-1, badge());
    }

    @Test
    public void pushWithoutMessagePostsNothingAndErrorsPostThePlainNotification() {
        // A gcm push without a message posts no notification, while send-error and deleted
        // messages each post a plain notification with a prefixed text and a small icon.
        assertNull(deliver("gcm", "title", "Raid"));
        Notification n = deliver(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "title", "Raid");
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
        assertNotNull(n.getSmallIcon());
        n = deliver(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "total_deleted", "4");
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Deleted messages on server: "));
        assertNotNull(n.getSmallIcon());
    }
}
