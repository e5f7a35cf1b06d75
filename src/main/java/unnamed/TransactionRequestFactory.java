package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaRequest;

/**
 * Static factory for the Play Games sign-in and sign-out requests. Each call returns a new
 * request, and the private constructor keeps the class from being instantiated.
 */
public class TransactionRequestFactory {

	public static PurchaseRequest createPlayGameSignInRequest(Activity activity, String appId, String partnerId, String partnerToken, String playerId, String authCode, MocaaRequest.Handler handler) {
		return new PurchaseRequest(activity, appId, partnerId, partnerToken, playerId, authCode, handler);
	}
	
	public static ConsumeRequest createPlayGameSignOutRequest(Activity activity, String appId, String partnerId, String playerId, MocaaRequest.Handler handler) {
		return new ConsumeRequest(activity, appId, partnerId, playerId, handler);
	}
	
	private TransactionRequestFactory() {
	}
}
