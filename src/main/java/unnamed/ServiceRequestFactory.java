/*
 * Static factory for ServiceRequest. The game and platform variants differ only in the Kind they
 * pass. The body variant sends a JSON object with the platform kind in place of an EU code. Each
 * call builds a new request, and the private constructor blocks instances.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public class ServiceRequestFactory {
	
	public static ServiceRequest createGameRequest(Activity activity, String euCode, String logType, String logDetail, MocaaListener.ApiListener listener) {
		return new ServiceRequest(ServiceRequest.Kind.Game, activity, euCode, logType, logDetail, listener);
	}
	
	
	public static ServiceRequest createPlatformRequest(Activity activity, String euCode, String logType, String logDetail, MocaaListener.ApiListener listener) {
		return new ServiceRequest(ServiceRequest.Kind.Platform, activity, euCode, logType, logDetail, listener);
	}

	/**
	 * Takes a JSON body in place of an EU code.
	 */
	public static ServiceRequest createPlatformRequestWithBody(Activity activity, JSONObject json, String logType, String logDetail, MocaaListener.ApiListener listener) {
		return new ServiceRequest(ServiceRequest.Kind.Platform, activity, json, logType, logDetail, listener);
	}

	
	
	private ServiceRequestFactory() {
	}
}
