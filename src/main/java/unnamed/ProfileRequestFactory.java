package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * Static factory for profile requests. Each call builds a new request, and the private constructor
 * blocks instantiation.
 */
public class ProfileRequestFactory {
	
	public static SignInRequest createSignInRequest(Activity activity, MocaaListener.ApiListener listener) {
		SignInRequest request = new SignInRequest(activity, listener);
		
		return request;
	}	
	
	public static ServiceInfoTask createProfileRequest(Activity activity, MocaaListener.ApiListener listener) {
		ServiceInfoTask request = new ServiceInfoTask(activity, listener);
		
		return request;
	}

	public static BindRequest createBindRequest(Activity activity, MocaaListener.ApiListener listener) {
		BindRequest request = new BindRequest(activity, listener);
		
		return request;
	}
	
	private ProfileRequestFactory() {
	}
}
