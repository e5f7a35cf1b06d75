package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * The push device requests: registration, push on/off, a push opened, and deleting the device.
 */
class ApiTaskFactory {
    private ApiTaskFactory() {
    }

    static NetworkTask createRegisterTask(Activity activity, MocaaListener.ApiListener listener) {
        return new RegisterDeviceTask(activity, listener);
    }

    /**
     * Completes the push registration with a GCM registration id: the push type with the id,
     * which the platform keeps as the device's registration.
     */
    static NetworkTask createUpdatePushTask(Activity activity, final int pushType, final String registrationId, MocaaListener.ApiListener listener) {
        return new NetworkTask(activity, listener, ApiEndpoints.Endpoint.PUSH_ON_OFF) {
            @Override
            JSONObject buildBody() throws Exception {
                return super.buildBody().put("push_type", pushType).put("device_token", JsonStrings.toJsonValue(registrationId));
            }
        };
    }

    static NetworkTask createPushOpenTask(Activity activity, final int pushNo, MocaaListener.ApiListener listener) {
        return new NetworkTask(activity, listener, ApiEndpoints.Endpoint.PUSH_OPEN) {
            @Override
            JSONObject buildBody() throws Exception {
                return super.buildBody().put("push_no", pushNo);
            }
        };
    }

    /**
     * Deletes the device registered under the registration id.
     */
    static NetworkTask createDeleteDeviceTask(Activity activity, final String registrationId, MocaaListener.ApiListener listener) {
        return new NetworkTask(activity, listener, ApiEndpoints.Endpoint.DELETE_DEVICE) {
            @Override
            JSONObject buildBody() throws Exception {
                return super.buildBody().put("device_token", JsonStrings.toJsonValue(registrationId));
            }
        };
    }
}
