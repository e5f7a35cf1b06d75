package unnamed;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

/**
 * Used for store purchases subtracted without a listener. The outcome goes only to the log.
 */
class TStoreConsumeCallback implements IapPlugin.RequestCallback {
	final TStoreBilling store;

	TStoreConsumeCallback(TStoreBilling store) {
		this.store = store;
	}

	@Override
	public void onResponse(IapResponse response) {
		Logger.debug("TStore", "autoConsume response = " + (response == null ? null : response.getContentToString()));
	}

	@Override
	public void onError(String errorMessage, String storeErrorCode, String detail) {
		Logger.error("TStore", String.format("autoConsume StoreErrorCode:%s, Message:%s", storeErrorCode, detail));
	}
}
