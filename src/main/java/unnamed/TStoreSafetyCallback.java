/*
 * Handles the TStore plugin's reply to a purchase request for one product, item and order. A null
 * or empty response, or a store result code other than 0000, reports failure 100301 with
 * storeErrorCode 0. A 0000 code is parsed again as JSON, and its result object goes to
 * requestPaymentWithLog. onError reports the same 100301 failure with the store code and detail in
 * the message.
 */
package unnamed;

import android.app.Activity;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

class TStoreSafetyCallback implements IapPlugin.RequestCallback {
	final TStoreBilling store;

	
	TStoreSafetyCallback(TStoreBilling store, Activity activity, String productCode, String itemId, String orderId, MocaaListener.PurchaseListener listener) {
		this.store = store;
		
		this.activity = activity;		
		this.productCode = productCode;
		this.itemId = itemId;
		this.orderId = orderId;
		this.listener = listener;
	}
	
	private final Activity activity;
	private final String productCode;
	private final String itemId;
	private final String orderId;
	private final MocaaListener.PurchaseListener listener;
	
	@Override
	public void onResponse(IapResponse response) {
		if (response == null || response.getContentLength() == 0) {
			this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, null, null, this.listener);
		} else{
			Response nativeResopnse = JsonResponseParser.getInstance().parse(response.getContentToString());
			
			// The code is read twice, once from the plugin parser and once from a fresh
			// JSONObject, and a mismatch throws.
			if (nativeResopnse.result.code.equals("0000")) {
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(response.getContentToString());
					jsonResult = jsonResult.getJSONObject("result");
					
					if (jsonResult.getString("code").equals("0000") == false)
						throw new RuntimeException("response.result.code != jsonResult.code");
					
				} catch (JSONException ex) {
					
					// A JSON parse failure reports code 100104 with the exception as data and
					// returns before payment.
					this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100104, 0, ex, null, this.listener);
					return;
				}				
				
				this.store.requestPaymentWithLog(this.activity, this.productCode, this.itemId, this.orderId, jsonResult, this.listener);
			}
			else {
				
				// Example: code 9100 with message X gives StoreErrorCode:9100, Message:X.
				String errorMessage = String.format("StoreErrorCode:%s, Message:%s", nativeResopnse.result.code, nativeResopnse.result.message);
				this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, errorMessage, null, this.listener);
			}
		}		
	}

	@Override
	public void onError(String errorMessage, String storeErrorCode, String detail) {
				
		// The errorMessage argument is not used; only the store code and the detail go into the
		// message.
		String message = String.format("StoreErrorCode:%s, Message:%s", storeErrorCode, detail);
		this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, message, null, this.listener);
	}
}
