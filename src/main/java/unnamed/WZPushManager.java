package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

/**
 * Registers the device for push with the sender id of the settings (or of the init response) and
 * hands the registration id to the listener on the main thread.
 */
public class WZPushManager {
    private final MocaaController controller;

    WZPushManager(MocaaController controller) {
        this.controller = controller;
    }

    public void registerPush(final Activity activity, final MocaaListener.PushRegistListener listener) {
        final String senderId = controller.getSettings().getPushSenderId();
        // The register call blocks, so it runs on its own thread, beside the request task.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(activity).register(senderId);
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof String) {
                    listener.onResult(MocaaResult.Success, (String) result);
                } else {
                    listener.onResult(MocaaResult.resultFromError(100501, result), null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
