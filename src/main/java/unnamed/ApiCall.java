package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * Asks for the billing products of the settings' store type (the store_type of the body).
 */
class ApiCall extends NetworkTask {
    ApiCall(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, listener, ApiEndpoints.Endpoint.PRODUCTS);
    }
}
