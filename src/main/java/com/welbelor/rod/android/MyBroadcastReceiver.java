/*
 * Turns a broadcast with the matching action into a notification by forwarding its title, content
 * and ID extras to MLService, but only while the broadcast is fresh.
 */
package com.welbelor.rod.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("unity", "================onReceive");
		if ("action.mokylin.AngelEmpire".equals(intent.getAction())) {
			long tt = System.currentTimeMillis();
			String title = intent.getStringExtra("标题");
			String content = intent.getStringExtra("内容");
			String id = intent.getStringExtra("ID");
			String mtimes = intent.getStringExtra("mtime");
			long mtime=Long.parseLong(mtimes);
			// mtime is a millisecond timestamp string that must parse as a long; the broadcast is
			// forwarded only when it arrives less than 5000 ms after it, so 3000 ms late passes
			// and 6000 ms late is dropped.
			if((tt-mtime)<5000){
				Log.d("unity", "================" + title);
				Log.d("unity", "================" + content);
				Log.d("unity", "================" + id);
				Intent service = new Intent(context, MLService.class);
				service.putExtra("标题", title);
				service.putExtra("内容", content);
				service.putExtra("ID", id);
				context.startService(service);
			}
		}
	}
}
