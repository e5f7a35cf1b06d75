/*
 * Runnable that passes a result and the raw purchase list to the unconsumed listener and then
 * disposes the TStore plugin. Disposal is skipped if the listener throws.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.List;

class UnconsumedNotifier implements Runnable {
	final TStoreBilling store;
	
	UnconsumedNotifier(TStoreBilling store, MocaaListener.UnconsumedListener listener, MocaaResult result, List purchases) {
		this.store = store;
		this.listener = listener;
		this.result = result;
		this.purchases = purchases;
	}
	
	private final MocaaListener.UnconsumedListener listener;
	private final List purchases;
	private final MocaaResult result;
	
	@Override
	public void run() {
		Logger.debug("TStore", "notifySafetyResult start");
		this.listener.onResult(result, this.purchases);
		this.store.disposePlugin();
	}
}
