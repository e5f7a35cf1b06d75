package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class SessionRequestFactory {
	
	/**
	 * Builds a new session request for the given partner code and user id on every call.
	 */
	public static SessionRequest createSessionRequest(Activity activity, String partnerCode, String userId, MocaaListener.ApiListener listener)
	{
		SessionRequest request = new SessionRequest(activity, partnerCode, userId, listener);
		
		return request;
	}

}
