/*
 * Sends the Play Games sign-in through NetworkTask's token-and-retry flow, adding five sign-in
 * fields to the base body. No listener is given to the base class, so the result reaches the
 * caller only through the handler.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaRequest;
import com.welbelor.mocaa.result.MocaaApiResult;

import org.json.JSONObject;

/**
 * The Play Games sign-in sent to the platform: the game's app id, the player's ids, the profile
 * token and the server auth code. The handler hears the finished task.
 */
class PurchaseRequest extends NetworkTask {
    private final String appId;
    private final String partnerId;
    private final String partnerToken;
    private final String playerId;
    private final String authCode;
    private final MocaaRequest.Handler handler;

    PurchaseRequest(Activity activity, String appId, String partnerId, String partnerToken, String playerId, String authCode, MocaaRequest.Handler handler) {
        this(activity, appId, partnerId, partnerToken, playerId, authCode, handler, ApiEndpoints.Endpoint.PLAYGAME_SIGNIN);
    }

    /**
     * The caller may choose the endpoint here; the shorter constructor always uses
     * PLAYGAME_SIGNIN.
     */
    PurchaseRequest(Activity activity, String appId, String partnerId, String partnerToken, String playerId, String authCode, MocaaRequest.Handler handler, ApiEndpoints.Endpoint endpoint) {
        // With a null listener, the base finish only stores the result and calls no listener.
        super(activity, null, endpoint);
        this.appId = appId;
        this.partnerId = partnerId;
        this.partnerToken = partnerToken;
        this.playerId = playerId;
        this.authCode = authCode;
        this.handler = handler;
    }

    @Override
    JSONObject buildBody() throws Exception {
        JSONObject json = super.buildBody();
        json.put("app_id", JsonStrings.toJsonValue(appId));
        json.put("partner_id", JsonStrings.toJsonValue(partnerId));
        json.put("player_id", JsonStrings.toJsonValue(playerId));
        json.put("partner_token", JsonStrings.toJsonValue(partnerToken));
        json.put("auth_code", JsonStrings.toJsonValue(authCode));
        return json;
    }

    @Override
    void finish(MocaaApiResult result) {
        // The result is stored before the handler runs, so handler.onFinish can read it through
        // getResult.
        super.finish(result);
        handler.onFinish(this);
    }
}
