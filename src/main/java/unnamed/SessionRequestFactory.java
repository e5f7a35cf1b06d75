package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class SessionRequestFactory {
	
	/**
	 * Builds a new session request for the given file URL and EU code on every call.
	 */
	public static SessionRequest createSessionRequest(Activity activity, String url, String euCode, MocaaListener.ApiListener listener)
	{
		return new SessionRequest(activity, url, euCode, listener);
	}

}
