/*
 * Runnable that delivers a failed TStore purchase to the purchase listener and then disposes the
 * store's plugin. A zero storeErrorCode builds the result from the SDK error code and data. Any
 * other value builds it from the store code and store data.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

class SafetyErrorNotifier implements Runnable {
	final TStoreBilling store;

	/**
	 * storeErrorData is used only when storeErrorCode is nonzero. errorData is used only when it is
	 * zero.
	 */
	SafetyErrorNotifier(TStoreBilling store, int storeErrorCode, String productCode, String itemId, String orderId,int errorCode, Object errorData, MocaaListener.PurchaseListener listener, Object storeErrorData) {
		this.store = store;
		this.storeErrorCode = storeErrorCode;
		this.productCode = productCode;
		this.itemId = itemId;
		this.orderId = orderId;
		this.errorCode = errorCode;
		this.errorData = errorData;
		this.listener = listener;
		this.storeErrorData = storeErrorData;
	}
	
	private final int storeErrorCode; 
	private final String productCode;
	private final String itemId;
	private final String orderId;
	private final int errorCode;
	private final Object errorData;
	private final MocaaListener.PurchaseListener listener;
	private final Object storeErrorData;
	
	@Override
	public void run() {
		// Example: storeErrorCode 0 with errorCode 100301 calls resultFromError with 100301. A
		// nonzero storeErrorCode ignores errorCode and errorData.
		if(this.storeErrorCode == 0) {
			Logger.debug("TStore", "notifySafetyErrorResult storeErrorCode = 0");
			MocaaBillingResult result = MocaaBillingResult.resultFromError(this.productCode, this.itemId, this.orderId, this.errorCode, this.errorData);
			this.listener.onResult(result);
		}
		else{
			Logger.debug("TStore", "notifySafetyErrorResult storeErrorCode =" + Integer.toString(this.storeErrorCode));
			MocaaBillingResult result = MocaaBillingResult.resultFromStoreError(this.productCode, this.itemId, this.orderId, this.storeErrorCode, this.storeErrorData);
			this.listener.onResult(result);
		}
		
		
		// Runs after the listener returns, so the plugin is not disposed if onResult throws.
		this.store.disposePlugin();
	}
}
