/*
 * Posts one notification per start request, using the intent's title and content extras and keyed
 * by its ID extra; tapping it opens the app's launch activity and dismisses it.
 */
package com.welbelor.rod.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MLService extends Service {
	private NotificationManager nmanager;
	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		nmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String title = intent.getStringExtra("标题");
		String content = intent.getStringExtra("内容");
		String id = intent.getStringExtra("ID");
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, which is updated in place.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		// The ID extra must be a decimal int string, or parseInt throws; a repeated ID replaces
		// the earlier notification.
		nmanager.notify(Integer.parseInt(id), notification);
		Log.d("unity", "================" + title);
		Log.d("unity", "================" + content);
		Log.d("unity", "================" + id);
	}
}
