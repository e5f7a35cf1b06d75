/*
 * Registers this device for push with the server as a NetworkTask. prepare asks the push manager
 * to register and returns; RegisterDeviceListener later stores the push token and sets the task
 * status. send builds the device JSON and posts it with the provider's access token, handing the
 * response to RegisterDeviceResponseCallback. deliverResult turns httpStatus, responseBody and
 * exception into an API result, saves the device token in settings only on full success, and
 * reports to the listener.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸쉬 사용을 위한 기기 등록을 요청
 *
 */
class RegisterDeviceTask extends NetworkTask {
    /**
     * Holds the push token set by RegisterDeviceListener; buildRegistrationJson reads it, so it
     * must be set before send runs.
     */
    String deviceToken;
    /**
     * Read by deliverResult to build the API result.
     */
    int httpStatus;
    Exception exception;

    public RegisterDeviceTask(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, listener, null);
    }

    @Override
    protected void prepare() {
       WZPushManager pushMgr = MocaaSDK.getSdk().getPushManager();
       // Registration is asynchronous; its outcome reaches this task through
       // RegisterDeviceListener.
       pushMgr.registerPush(activity,new RegisterDeviceListener(this));
    }

    @Override
    protected void send() {
        try {
            // Any exception while building the URL, the JSON or the connection, or while starting
            // the request, is reported as 100103 with the exception.
            final String url = ApiEndpoints.getUrl(ApiEndpoints.Endpoint.REGIST_DEVICE);
            final String jsonString = buildRegistrationJson();
            // The access token of getProvider() is handed to openConnection together with the URL.
            HttpURLConnection connection = HttpUtils.openConnection(url, getProvider().getAccessToken());
            new HttpRequest().execute(connection, jsonString, new RegisterDeviceResponseCallback(this));
        } catch (Exception e) {
            if(listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(100103,e));
            }
        }
    }

    /**
     * Every value except params passes through JsonStrings.toJsonValue before being put.
     */
    private String buildRegistrationJson() throws JSONException {
        ClientConfig clientConfig = MocaaSDK.getSdk().getSettings();

        JSONObject json = new JSONObject();
        json.put("device_token", JsonStrings.toJsonValue(deviceToken));
        json.put("store_type", JsonStrings.toJsonValue(clientConfig.getStoreType()));
        json.put("uuid", JsonStrings.toJsonValue(MocaaDevice.getUUID(activity)));
        json.put("service_code", JsonStrings.toJsonValue(clientConfig.getServiceCode()));
        json.put("os_type", JsonStrings.toJsonValue(MocaaDevice.getOSType()));
        json.put("time_zone", JsonStrings.toJsonValue(MocaaDevice.getTimezone()));
        json.put("language", JsonStrings.toJsonValue(MocaaDevice.getLanguageCode()));
        json.put("country", JsonStrings.toJsonValue(MocaaDevice.getCountryCode()));
        json.put("device_model", JsonStrings.toJsonValue(MocaaDevice.getModelName()));
        json.put("os_version", JsonStrings.toJsonValue(MocaaDevice.getOSVersion()));
        json.put("sdk_version", JsonStrings.toJsonValue(MocaaSDK.SDK_VERSION));
        json.put("app_version", JsonStrings.toJsonValue(clientConfig.getAppVersion()));
        json.put("params", "");
        json.put("client_ip", JsonStrings.toJsonValue(MocaaDevice.getClientIp(activity)));

        return json.toString();
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus,responseBody,exception);
        // Both the API result code and the response's return_code must be 1; optInt yields 0 for a
        // missing return_code, so such a response saves no token.
        if(result.getResultCode() == 1 && 1 == result.getResponse().optInt("return_code")) {
            MocaaSDK.getSdk().getSettings().setDeviceToken(deviceToken);
        }
        if(listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onHttpError(int status, String body, Exception exception)
    {
        // An HTTP error goes straight to the listener and never saves the device token.
        if(listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(status, body, exception));
        }
    }

}
