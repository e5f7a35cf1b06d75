/*
 * Builds a new ApiCall from the activity and listener on each call.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class ApiCallFactory {
	public static ApiCall createApiCall(Activity activity, MocaaListener.ApiListener listener) {
		return new ApiCall(activity, listener);
	}
}
