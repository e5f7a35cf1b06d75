/*
 * Posts the device's push token, OS, model, locale, time zone, app and SDK versions and client IP,
 * on top of the base fields, to the init endpoint through NetworkTask's token flow.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * The init request: the service and device info; the answer is the service's config.
 */
class SignInRequest extends NetworkTask {
    SignInRequest(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, listener, ApiEndpoints.Endpoint.INIT);
    }

    @Override
    JSONObject buildBody() throws Exception {
        JSONObject json = super.buildBody();
        json.put("device_token", JsonStrings.toJsonValue(MocaaSDK.getSdk().getSettings().getDeviceToken()));
        json.put("os_type", JsonStrings.toJsonValue(MocaaDevice.getOSType()));
        json.put("os_version", JsonStrings.toJsonValue(MocaaDevice.getOSVersion()));
        json.put("device_model", JsonStrings.toJsonValue(MocaaDevice.getModelName()));
        json.put("country", JsonStrings.toJsonValue(MocaaDevice.getCountryCode()));
        json.put("language", JsonStrings.toJsonValue(MocaaDevice.getLanguageCode()));
        json.put("time_zone", JsonStrings.toJsonValue(MocaaDevice.getTimezone()));
        // The activity is read here for the app version and the client IP, unlike the log
        // requests, which never read it.
        json.put("app_version", JsonStrings.toJsonValue(MocaaDevice.getAppVersion(activity)));
        // The SDK version is put as is, without toJsonValue, unlike the other fields.
        json.put("sdk_version", MocaaSDK.SDK_VERSION);
        json.put("client_ip", JsonStrings.toJsonValue(MocaaDevice.getClientIp(activity)));
        return json;
    }
}
