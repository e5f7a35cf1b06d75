package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaRequest;

/**
 * Static factory for purchase and consume requests. Each call returns a new request, and the
 * private constructor keeps the class from being instantiated.
 */
public class TransactionRequestFactory {

	public static PurchaseRequest createPurchaseRequest(Activity activity, String partnerCode, String productCode, String itemId, String orderId, String storeType, MocaaRequest.Handler listener) {
		PurchaseRequest request = new PurchaseRequest(activity, partnerCode, productCode, itemId, orderId, storeType, listener);
		
		return request;
	}
	
	public static ConsumeRequest createConsumeRequest(Activity activity, String partnerCode, String productCode, String itemId, MocaaRequest.Handler listener) {
		ConsumeRequest request = new ConsumeRequest(activity, partnerCode, productCode, itemId, listener); 
		
		return request;
	}
	
	private TransactionRequestFactory() {
	}
}
