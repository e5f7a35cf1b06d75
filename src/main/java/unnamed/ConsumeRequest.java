package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaRequest;

/**
 * The Play Games sign-out sent to the platform, for the game's app id and the player's ids.
 */
class ConsumeRequest extends PurchaseRequest {
    ConsumeRequest(Activity activity, String appId, String partnerId, String playerId, MocaaRequest.Handler handler) {
        super(activity, appId, partnerId, null, playerId, null, handler, ApiEndpoints.Endpoint.PLAYGAME_SIGNOUT);
    }
}
