package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * Builds game or platform service requests. The kind is fixed by the method chosen and cannot be
 * set by callers.
 */
public class ServiceRequestFactory {
	
	public static ServiceRequest createGameRequest(Activity activity, String partnerCode, String urlPath, String httpMethod, MocaaListener.ApiListener listener) {
		ServiceRequest request = new ServiceRequest(ServiceRequest.Kind.Game, activity, partnerCode, urlPath, httpMethod, listener);

		return request;
	}
	
	
	public static ServiceRequest createPlatformRequest(Activity activity, String partnerCode, String urlPath, String httpMethod, MocaaListener.ApiListener listener) {
		
		ServiceRequest request = new ServiceRequest(ServiceRequest.Kind.Platform, activity, partnerCode, urlPath, httpMethod, listener);
		
		return request;
	}

	/**
	 * Takes a JSON body in place of a partner code.
	 */
	public static ServiceRequest createPlatformRequestWithBody(Activity activity, JSONObject json, String urlPath, String httpMethod, MocaaListener.ApiListener listener) {
		
		ServiceRequest request = new ServiceRequest(ServiceRequest.Kind.Platform, activity, json, urlPath, httpMethod, listener);
		
		return request;
	}

	
	
	/**
	 * Private constructor: static use only.
	 */
	private ServiceRequestFactory() {
	}
}
