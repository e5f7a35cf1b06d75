/*
 * Static factory that returns a new sign-in, service info or bind request for an activity and
 * listener on each call. The private constructor blocks instances.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class ProfileRequestFactory {
	
	public static SignInRequest createSignInRequest(Activity activity, MocaaListener.ApiListener listener) {
		return new SignInRequest(activity, listener);
	}	
	
	public static ServiceInfoTask createProfileRequest(Activity activity, MocaaListener.ApiListener listener) {
		return new ServiceInfoTask(activity, listener);
	}

	public static BindRequest createBindRequest(Activity activity, MocaaListener.ApiListener listener) {
		return new BindRequest(activity, listener);
	}
	
	private ProfileRequestFactory() {
	}
}
