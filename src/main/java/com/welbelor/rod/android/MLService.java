package com.welbelor.rod.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MLService extends Service {
	private NotificationManager nmanager;
	private Notification notification;

	/**
	 * Started-only service; binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The extras use the same keys MyBroadcastReceiver puts. "ID" must be numeric text, or
	 * parseInt throws.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		nmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String title = intent.getStringExtra("标题");
		String content = intent.getStringExtra("内容");
		String id = intent.getStringExtra("ID");
		Integer.parseInt(id);
		Log.d("unity", "================" + title);
		Log.d("unity", "================" + content);
		Log.d("unity", "================" + id);
	}
}
