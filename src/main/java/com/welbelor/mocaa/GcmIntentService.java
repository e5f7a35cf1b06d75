/*
 * Turns GCM intents handed over by GcmBroadcastReceiver into status-bar notifications, working on
 * the IntentService worker thread. Send-error and deleted types post a plain text notification.
 * Normal messages post a rich one built from bundle keys, with an optional raw sound, downloaded
 * icon and picture, that reopens the launcher activity carrying the push number. Every
 * notification uses NOTIFICATION_ID, so each replaces the last. When a positive timeout was set, a
 * screen wake lock is taken and a Timer task releases it later. completeWakefulIntent ends every
 * handled intent, including those with empty extras.
 */
package com.welbelor.mocaa;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;

import unnamed.WakeLockReleaseTask;
import unnamed.CookieUtils;

/**
 * Handles incoming GCM messages and posts notifications for them.
 */
public class GcmIntentService extends IntentService {
    /**
     * Shared by both notification kinds, so a new notification replaces whatever is showing.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * With FLAG_UPDATE_CURRENT, each push replaces the extras of the earlier pending intent under
     * this code.
     */
    public static final int PUSH_REQUEST_CODE = 8399;

    /**
     * Static, so one value serves every instance; zero or less means no wake lock is taken.
     */
    private static int wakeLockTimeout = 0;

    private NotificationManager notificationManager;
    private PowerManager.WakeLock wakeLock;
    private Timer timer;

    /**
     * Milliseconds the wake lock stays held after a message arrives.
     */
    public static void setWakeLockTimeout(int millis){
        wakeLockTimeout = millis;
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private static final String TAG = "GcmIntentService";
    @Override
    protected void onHandleIntent(Intent intent) {


        Bundle intentData = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling and goes straight to completeWakefulIntent.
        if (!intentData.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                showNotification("Send error: " + intentData.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                showNotification("Deleted messages on server: " + intentData.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // The wake lock is taken only for normal messages and only when a positive timeout
                // was configured.
                if(wakeLockTimeout > 0)
                    acquireWakeLock();

                Log.i(TAG, "Received: " + intentData.toString());

                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                showPushNotification(intentData);
                Log.i(TAG, "Received: " + intentData.toString());
            }
        }
        // Releases the wake lock held for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String msg) {
        // The manager is fetched on every call and kept in the field for the next one.
        notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Class<?> launcherClass = getLaunchActivityClass();
        // When the launcher class cannot be loaded, no notification is posted.
        if(launcherClass != null) {
            // Request code 0 and flags 0: a plain intent that opens the launcher activity.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, launcherClass), 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("GCM Notification")
                            .setSmallIcon(CookieUtils.getNotificationIcon(this))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg);

            mBuilder.setContentIntent(contentIntent);
            notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    private String getBundleString(String key, Bundle bundle) {
        String ret = bundle.getString(key);
        // Missing and empty values both become "", so later checks and parsing never see null.
        if(TextUtils.isEmpty(ret))
            ret = "";

        return  ret;
    }

    private void showPushNotification(Bundle bundle) {

        String title = getBundleString("title", bundle);
        String message = getBundleString("message", bundle);
        String badge = getBundleString("badge", bundle);
        String sound = getBundleString("sound", bundle);
        String imageUrl = getBundleString("image", bundle);
        String pushNo = getBundleString("push_no", bundle);
        String iconUrl = getBundleString("icon", bundle);

        // A message is required; an empty title is still posted.
        if(TextUtils.isEmpty(message))
            return;

        int p = 0; // push number
        int b = 0; // badge number
        try {
            // Both numbers are parsed in one try, so a bad push_no leaves the badge at 0 too, for
            // example push_no "" with badge "3" gives p 0 and b 0.
            p = Integer.parseInt(pushNo);
            b = Integer.parseInt(badge);
        }catch(Exception e) {
            Log.e("ParseError", e.getLocalizedMessage());
        }

        Class<?> launcherClass = getLaunchActivityClass();

        if(launcherClass != null) {
            String className = launcherClass.getName();
            Bundle sendBundle = new Bundle();
            sendBundle.putInt("push_no", p);
            Intent notificationIntent = new Intent(this, launcherClass); // 액티비티 호출용
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the launcher activity instead
            // of stacking a new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The launch intent carries only the push number, inside this nested bundle.
            notificationIntent.putExtra(MocaaConst.kPUSH_NOTIFICATION_EXTRA_BUNDLE, sendBundle);

            PendingIntent contentIntent = PendingIntent.getActivity(this, PUSH_REQUEST_CODE,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The sound name is mapped to a raw resource URI, or to the system default when empty.
            Uri soundUri = getSoundUri(sound);

            // Both downloads run synchronously on this worker thread before the notification is
            // built.
            Bitmap bigPicture = loadBitmap(imageUrl);
            Bitmap iconBitmap = loadBitmap(iconUrl);
            int iconId = CookieUtils.getNotificationIcon(this);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSmallIcon(iconId)
                            .setSound(soundUri)
                            .setContentIntent(contentIntent)
                            .setWhen(System.currentTimeMillis())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setTicker(title);

            if(iconBitmap != null) {
                notificationBuilder.setLargeIcon(iconBitmap);
            }

            Notification notification = null;
            // A loaded picture switches to the big-picture style; otherwise the big-text style set
            // above is kept.
            if(bigPicture != null) {
                notification = new NotificationCompat.BigPictureStyle(notificationBuilder).
                        bigPicture(bigPicture).setBigContentTitle(title).setSummaryText(message).build();

            }

            else
                notification = notificationBuilder.build();

            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The high-priority flag is added only above API level 10.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                notification.flags |= Notification.FLAG_HIGH_PRIORITY;

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);

            // Badge count and launcher class name are saved only when the app is not on top.
            if(!isAppInForeground())
                CookieUtils.saveNotificationInfo(this, className, b);
        }
    }

    private Uri getSoundUri(String file) {
        // Starts as the system default notification sound, used when no file name was sent.
        String stringUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        if(!TextUtils.isEmpty(file)) {
            String filenameWithoutExt = file;
            // Cuts at the first dot, so "bell.v2.mp3" becomes "bell" and the URI ends "/raw/bell".
            if(-1 != file.indexOf(".")) {
                filenameWithoutExt = file.substring(0, file.indexOf("."));
            }
            stringUri = "android.resource://" + this.getPackageName() + "/raw/" + filenameWithoutExt;
        }

        return Uri.parse(stringUri);
    }

    private Bitmap loadBitmap(String url) {
        Bitmap ret = null;
        HttpURLConnection conn = null;

        // Returns null for an empty URL or an IOException; the connection is disconnected in
        // finally either way.
        if(!TextUtils.isEmpty(url)) {
            try {
                URL imgUrl = new URL(url);
                conn = (HttpURLConnection)imgUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                ret = BitmapFactory.decodeStream(is);

            } catch(IOException e) {
                Log.e("PUSH_IMG_LOAD_ERROR", e.getLocalizedMessage());
                ret = null;
            } finally {
                if(conn != null)
                    conn.disconnect();
            }
        }

        return ret;

    }

    private Class<?> getLaunchActivityClass() {
        String packageName = this.getPackageName();

        // The class name comes from the launch intent the package manager reports for this
        // package.
        String className = this.getPackageManager().getLaunchIntentForPackage(packageName)
                .getComponent().getClassName();

        Class<?> ret = null;
        try {
            // A ClassNotFoundException is printed and null returned, which makes both notification
            // methods post nothing.
            ret = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return  ret;
    }

    // Whether this app's task is in the foreground
    private boolean isAppInForeground() {
        // Not checked while the SDK is not initialized

        boolean ret = false;
        // While the SDK is uninitialized the app counts as background, so notification info gets
        // saved.
        if(MocaaSDK.getSdk() == null) {
            return ret;
        }

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Asks only for the single top task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        if(runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
            ComponentName componentName = info.topActivity;
            String sdkPkg = getPackageName();

            String topPkg = componentName.getPackageName();

            // An empty top package counts as background.
            if(TextUtils.isEmpty(topPkg))
                return ret;
            else
                ret = componentName.getPackageName().equals(sdkPkg);
        }

        return ret;
    }

    private void acquireWakeLock() {
        // A lock already held is kept, and no second release is scheduled.
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Bright screen lock that switches the screen on and leaves it on briefly after
            // release.
            int type = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE;
            wakeLock = pm.newWakeLock(type, "com.welbelor.mocaa.GcmIntentService");
            wakeLock.acquire();

            if(timer == null)
                timer = new Timer();

            // WakeLockReleaseTask runs once on the Timer thread after wakeLockTimeout
            // milliseconds.
            timer.schedule(new WakeLockReleaseTask(this), wakeLockTimeout);

        }
    }

    /**
     * Static entry that lets code outside the instance release its wake lock.
     */
    public static void releaseWakeLockFor(GcmIntentService service) {
        service.releaseWakeLock();
    }

    private void releaseWakeLock() {
        if(wakeLock != null) {
            wakeLock.release();
            // Nulled so a repeated release does nothing and acquireWakeLock can take a new lock.
            wakeLock = null;
        }
    }
}
