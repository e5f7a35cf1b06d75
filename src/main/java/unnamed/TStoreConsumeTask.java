/*
 * Handles the store plugin's answer to the subtract command for one purchase. The constructor
 * captures the product code, item id, order id, listener and purchase data. Each outcome passes
 * these to TStoreBilling's notify methods, so the report names the same purchase whatever happens.
 */
package unnamed;

import android.app.Activity;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

/**
 * Reports the subtract command sent by notifyResult: success carries the consumed purchase's data,
 * a failure 100301 with the store's code and message. Both reach the listener on the UI thread.
 */
class TStoreConsumeTask implements IapPlugin.RequestCallback {
	final TStoreBilling store;

	TStoreConsumeTask(TStoreBilling store, Activity activity, String productCode, String itemId, String orderId, MocaaListener.PurchaseListener listener, JSONObject purchaseData) {
		this.store = store;
		this.activity = activity;
		this.productCode = productCode;
		this.itemId = itemId;
		this.orderId = orderId;
		this.listener = listener;
		this.purchaseData = purchaseData;
	}

	private final Activity activity;
	private final String productCode;
	private final String itemId;
	private final String orderId;
	private final MocaaListener.PurchaseListener listener;
	private final JSONObject purchaseData;

	@Override
	public void onResponse(IapResponse response) {
		// A null or zero-length response cannot be parsed, so it fails with no message.
		if (response == null || response.getContentLength() == 0) {
			this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, null, null, this.listener);
			return;
		}
		Response nativeResponse = JsonResponseParser.getInstance().parse(response.getContentToString());
		// Only the exact code "0000" counts as success; any other code is formatted with its
		// message into the failure.
		if (nativeResponse.result.code.equals("0000")) {
			// The Consume event is logged before the listener is notified of success.
			this.store.logPurchaseEvent("Consume", this.productCode, this.itemId, this.purchaseData);
			this.store.notifyPurchaseSuccess(this.activity, this.productCode, this.itemId, this.orderId, this.purchaseData, this.listener);
		} else {
			String errorMessage = String.format("StoreErrorCode:%s, Message:%s", nativeResponse.result.code, nativeResponse.result.message);
			this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, errorMessage, null, this.listener);
		}
	}

	@Override
	public void onError(String errorMessage, String storeErrorCode, String detail) {
		// The message is built from the store code and detail; errorMessage is not used.
		String message = String.format("StoreErrorCode:%s, Message:%s", storeErrorCode, detail);
		this.store.notifyPurchaseFailure(this.activity, this.productCode, this.itemId, this.orderId, 100301, 0, message, null, this.listener);
	}
}
