package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.result.MocaaApiResult;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Obtains the platform access token with the client id and secret, and keeps it with its expiry
 * time in the settings' stores.
 */
class SessionManager {
    private final MocaaController controller;

    SessionManager(Activity activity, MocaaController controller) {
        this.controller = controller;
    }

    /**
     * The stored token, or "" when there is none or it has expired.
     */
    String getAccessToken() {
        ClientConfig settings = controller.getSettings();
        return UrlUtils.isExpired(settings.getExpireTime()) ? "" : settings.getAccessToken();
    }

    void clearAccessToken() {
        controller.getSettings().setAccessToken("");
        controller.getSettings().setExpireTime(0);
    }

    /**
     * Moves the task on to its send once a token is held, fetching one first when needed. A failed
     * fetch goes to the task's onHttpError.
     */
    void requestAccessToken(final NetworkTask task) {
        if (!TextUtils.isEmpty(getAccessToken())) {
            task.setStatus(NetworkTask.TaskStatus.STATUS_SEND);
            return;
        }
        try {
            ClientConfig settings = controller.getSettings();
            JSONObject json = new JSONObject();
            json.put("client_id", JsonStrings.toJsonValue(settings.getClientId()));
            json.put("client_secret", JsonStrings.toJsonValue(settings.getClientSecret()));
            json.put("service_code", JsonStrings.toJsonValue(settings.getServiceCode()));
            json.put("uuid", JsonStrings.toJsonValue(MocaaDevice.getCachedUUID()));
            HttpURLConnection connection = HttpUtils.openConnection(ApiEndpoints.getUrl(ApiEndpoints.Endpoint.TOKEN), null);
            new HttpRequest().execute(connection, json.toString(), new HttpRequest.ResponseCallback() {
                @Override
                public void onResult(int statusCode, String rawData, Exception e) {
                    MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, rawData, e);
                    String token = result.isSuccess() ? result.getResponse().optString("access_token") : "";
                    if (TextUtils.isEmpty(token)) {
                        task.onHttpError(statusCode, rawData, e);
                        return;
                    }
                    ClientConfig settings = controller.getSettings();
                    settings.setAccessToken(token);
                    settings.setExpireTime(UrlUtils.futureTimestamp(result.getResponse().optLong("expires_in")));
                    task.setStatus(NetworkTask.TaskStatus.STATUS_SEND);
                }
            });
        } catch (Exception e) {
            task.onHttpError(0, null, e);
        }
    }
}
