/*
 * Builds a log body on top of NetworkTask's base fields, with the constructor choosing the
 * endpoint. A request with a JSON object always goes to the banner log and ignores kind. Otherwise
 * kind picks the game or platform log, and the code is sent as eu_code.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Writes a log: a game log, a platform log, or (with a JSON body) a banner log. It reads nothing
 * from the activity, which may be null.
 */
class ServiceRequest extends NetworkTask {
    enum Kind {
        Game,
        Platform
    }

    private final String code;
    private final String type;
    private final String detail;
    private final JSONObject json;

    ServiceRequest(Kind kind, Activity activity, String code, String type, String detail, MocaaListener.ApiListener listener) {
        super(activity, listener, kind == Kind.Game ? ApiEndpoints.Endpoint.GAME_LOG : ApiEndpoints.Endpoint.PLATFORM_LOG);
        this.code = code;
        this.type = type;
        this.detail = detail;
        this.json = null;
    }

    /**
     * Kind is unused in this constructor; code stays null because the object replaces it.
     */
    ServiceRequest(Kind kind, Activity activity, JSONObject json, String type, String detail, MocaaListener.ApiListener listener) {
        super(activity, listener, ApiEndpoints.Endpoint.BANNER_LOG);
        this.code = null;
        this.type = type;
        this.detail = detail;
        this.json = json;
    }

    @Override
    JSONObject buildBody() throws Exception {
        JSONObject body = super.buildBody();
        if (json != null) {
            // Copied keys override base fields of the same name, while log_type, log_detail and
            // local_time are put afterwards and override any of those keys in the object.
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, json.get(key));
            }
        } else {
            body.put("eu_code", JsonStrings.toJsonValue(code));
        }
        body.put("log_type", JsonStrings.toJsonValue(type));
        body.put("log_detail", JsonStrings.toJsonValue(detail));
        body.put("local_time", MocaaDevice.getLocalTime());
        return body;
    }
}
