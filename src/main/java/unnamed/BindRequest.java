/*
 * Asks the maintenance endpoint, sending the base body plus the app version and language.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * Asks whether the service is in maintenance, and its message.
 */
class BindRequest extends NetworkTask {
    BindRequest(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, listener, ApiEndpoints.Endpoint.MAINTENANCE);
    }

    @Override
    JSONObject buildBody() throws Exception {
        // The base body comes first; these fields are added to it, and a null value is sent as ""
        // through toJsonValue.
        JSONObject json = super.buildBody();
        json.put("app_version", JsonStrings.toJsonValue(MocaaDevice.getAppVersion(activity)));
        json.put("language", JsonStrings.toJsonValue(MocaaDevice.getLanguageCode()));
        return json;
    }
}
