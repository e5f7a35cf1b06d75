/*
 * Builds the unconsumed list that TStoreBilling posts to the listener. The list comes only from
 * the local purchase log. The store's product list is used just to find products with no local
 * entry, and each of those gets a consume request. Every failure posts a null list and stops
 * before any consume request.
 */
package unnamed;

import android.app.Activity;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;

/**
 * Answers the first unconsumed query from the store's purchase history. Products the store holds
 * that the local purchase log does not know were not bought through this payload format: they are
 * subtracted at once and left out. The local log entries are reported.
 */
class TStoreUnconsumedQueryCallback implements IapPlugin.RequestCallback {
	final TStoreBilling store;

	TStoreUnconsumedQueryCallback(TStoreBilling store, Activity activity, MocaaListener.UnconsumedListener listener) {
		this.store = store;
		this.activity = activity;
		this.listener = listener;
	}

	private final Activity activity;
	private final MocaaListener.UnconsumedListener listener;

	@Override
	public void onResponse(IapResponse response) {
		if (response == null || response.getContentLength() == 0) {
			this.store.postUnconsumedResult(this.activity, MocaaResult.resultFromError(100301, "empty response"), null, this.listener);
			return;
		}
		Response nativeResponse = JsonResponseParser.getInstance().parse(response.getContentToString());
		if (!nativeResponse.result.code.equals("0000")) {
			String errorMessage = String.format("StoreErrorCode:%s, Message:%s", nativeResponse.result.code, nativeResponse.result.message);
			this.store.postUnconsumedResult(this.activity, MocaaResult.resultFromError(100301, errorMessage), null, this.listener);
			return;
		}

		// If converting any log entry throws, the whole answer fails with 100103, even when other
		// entries converted.
		ArrayList<TStoreBilling.PurchaseLog> logs = this.store.loadLocalPurchaseLog(this.activity);
		ArrayList<MocaaBillingResult> unconsumed = new ArrayList<>();
		try {
			for (TStoreBilling.PurchaseLog log : logs) {
				unconsumed.add(MocaaBillingResult.resultSuccessFromPruchaseData(log.getProductId(), log.getTransactionId(), log.getDeveloperPayload(), log.getPurchaseData()));
			}
		} catch (Exception e) {
			this.store.postUnconsumedResult(this.activity, MocaaResult.resultFromError(100103, e.getLocalizedMessage()), null, this.listener);
			return;
		}
		// A null product list skips the consume pass, and the local entries are still reported.
		if (nativeResponse.result.product != null) {
			// Each store product is matched by id against every local entry: with store products A
			// and B and a local log holding only A, one consume request is sent, for B.
			for (Response.Product product : nativeResponse.result.product) {
				boolean logged = false;
				for (MocaaBillingResult result : unconsumed) {
					// The |= keeps scanning all entries, and one match anywhere is enough to set
					// logged.
					logged |= result.getProductId().equals(product.id);
				}
				if (!logged) {
					this.store.sendConsumeRequest(product.id);
				}
			}
		}
		// Success is posted even when nothing is unconsumed, with an empty list rather than null.
		this.store.postUnconsumedResult(this.activity, MocaaResult.Success, unconsumed, this.listener);
	}

	@Override
	public void onError(String errorMessage, String storeErrorCode, String detail) {
		String message = String.format("StoreErrorCode:%s, Message:%s", storeErrorCode, detail);
		this.store.postUnconsumedResult(this.activity, MocaaResult.resultFromError(100301, message), null, this.listener);
	}
}
