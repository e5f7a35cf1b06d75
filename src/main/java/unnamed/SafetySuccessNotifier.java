/*
 * Runnable that builds a success result from the purchase data and ids, hands it to the purchase
 * listener, and then disposes the store's plugin.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

class SafetySuccessNotifier implements Runnable {
	final TStoreBilling store;

	/**
	 * Stores references only, and nothing is read until run is called.
	 */
	SafetySuccessNotifier(TStoreBilling store, String productCode, String itemId,String orderId, JSONObject purchaseData, MocaaListener.PurchaseListener listener) {
		this.store = store;
		this.productCode = productCode;
		this.itemId = itemId;
		this.orderId = orderId;
		this.purchaseData = purchaseData;
		this.listener = listener;
	}
	
	private final String productCode;
	private final String itemId;
	private final String orderId;
	private final JSONObject purchaseData;
	private final MocaaListener.PurchaseListener listener;
	
	@Override
	public void run() {
		Logger.debug("TStore", "notifySafetySuccessResult start");
		MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseData(this.productCode, this.itemId, this.orderId, this.purchaseData);
		this.listener.onResult(result);
		// Disposal follows delivery, so it is skipped if the listener throws.
		this.store.disposePlugin();
	}
}
