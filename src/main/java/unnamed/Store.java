/*
 * Abstract billing store. Subclasses must give a name and implement connect and purchase.
 * setBillingStore, the lifecycle hooks, activity-result handling, the unconsumed lookup and result
 * notification do nothing by default. StoreManager compares getStoreName with the requested type
 * to decide whether to keep the current store.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

public abstract class Store {
	public abstract String getStoreName();
	
	public void setBillingStore(Activity activity, MocaaListener.SetBillingStoreListener listener){
	}
	
	public abstract void connect(Activity activity);
	public abstract void purchase(Activity activity, String productCode, String itemId, String receipt, MocaaListener.PurchaseListener listener);
	public void onStart(Activity activity) {
	}
	
	public void onStop(Activity activity) {		
	}
	
	public void onResume(Activity activity) {		
	}
	
	public void onDestroy(Activity activity) {		
	}
	
	public void onPause(Activity activity) {		
	}
	
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void requestUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {		
	}
	
	public void notifyResult(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {		
	}
}
