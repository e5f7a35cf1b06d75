package host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.welbelor.mocaa.GcmIntentService;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Google's push service and the device's notification shade: delivers a push to the game as
 * GCM does, prints the notification the game posts, and opens it as the player taps it.
 */
public final class Push {
    private Push() {
    }

    /** Delivers a push whose data is "key=value&key=value"; message_type is "gcm" unless given. */
    public static void deliver(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // The device's top task: the game while its activity is resumed, else the home screen.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        boolean foreground = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(GameHost.controller.get()) == Stage.RESUMED;
        top.topActivity = foreground ? GameHost.controller.get().getComponentName() : new ComponentName("com.android.launcher", "Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message_type", "gcm");
        for (String pair : data.split("&")) {
            String[] keyValue = pair.split("=", 2);
            push.putExtra(keyValue[0], keyValue[1]);
        }
        app.getSystemService(NotificationManager.class).cancelAll();
        app.sendBroadcast(push);
        GameHost.idleFor(50);
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null && GcmIntentService.class.getName().equals(service.getComponent().getClassName())) {
                GcmIntentService handler = Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1).get();
                GameHost.idleUntil(() -> shadowOf(handler).isStoppedBySelf());
            }
        }
        System.out.println(describe(latest()));
    }

    /** A notification as the shade shows it: title, text and whether it has a picture; "none" for no notification. */
    static String describe(Notification shown) {
        return shown == null ? "Notification: none" : "Notification: " + shown.extras.get(Notification.EXTRA_TITLE)
                + " | " + shown.extras.get(Notification.EXTRA_TEXT) + (shown.extras.get(Notification.EXTRA_PICTURE) != null ? " | picture" : "");
    }

    /** Taps the notification shown: it brings the game back to the front with the push. */
    public static void open() {
        Notification shown = latest();
        Intent intent = shadowOf(shown.contentIntent).getSavedIntent();
        GameHost.controller.newIntent(intent);
        if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(GameHost.controller.get()) == Stage.STOPPED) {
            GameHost.controller.restart().resume();
        }
    }

    private static Notification latest() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }
}
