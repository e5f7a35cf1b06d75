/*
 * Owns the single active billing Store and forwards purchases, lifecycle events and activity
 * results to it. The two-argument selectStore keeps the current store when its name already
 * matches and otherwise connects a new one. The listener form always replaces the store and calls
 * setBillingStore. Both forms pause and drop any previous store before building the new one from a
 * type string. Settings for nstore and tstore come from nested bundles in the controller's
 * ClientConfig.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;

public class StoreManager {

	private final MocaaController controller;
	private Store store = null;
	
	public StoreManager(MocaaController controller) {
		this.controller = controller;
	}	
	
	public Store getCurrentStore() {
		return this.store;
	}
	
	public void onCreate(Activity activity)
	{
	}
	
	public void selectStore(Activity activity, String storeType) {
		// Keeps the store only when its getStoreName equals the requested type exactly.
		if(this.store != null && this.store.getStoreName().equals(storeType))
			return;
		
		if(this.store != null) {
			// The old store gets onPause, not onDestroy, before it is dropped.
			this.store.onPause(activity);
			this.store = null;			
		}		
	
		// If createStore throws, store stays null because the old store was already dropped.
		this.store = this.createStore(storeType);
		this.store.connect(activity);		
	}
	
	public void selectStore(Activity activity, String storeType, MocaaListener.SetBillingStoreListener listener){
		if(this.store != null) {
			this.store.onPause(activity);
			this.store = null;			
		}		
	
		this.store = this.createStore(storeType);
		this.store.setBillingStore(activity, listener);
	}
	
	/**
	 * Throws NullPointerException if no store has been selected. The same holds for
	 * requestUnconsumed and notifyResult.
	 */
	public void purchase(Activity activity, String productCode, String itemId, String receipt, MocaaListener.PurchaseListener listener)
	{
		store.purchase(activity, productCode, itemId, receipt, listener);
	}
	
	public void onStart(Activity activity)
	{
		if(this.store != null)
			this.store.onStart(activity);
	}
	
	public void onStop(Activity activity)
	{
		if(this.store != null)
			this.store.onStop(activity);		
	}
	
	public void onResume(Activity activity)
	{
		if(this.store != null)
			this.store.onResume(activity);		
	}

	public void onDestroy(Activity activity)
	{
		if(this.store != null)
			this.store.onDestroy(activity);		
	}
	
	public void onPause(Activity activity)
	{
		if(this.store != null)
			this.store.onPause(activity);		
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if(this.store != null)
			this.store.handleActivityResult(activity, requestCode, resultCode, data);
	}
	
	/**
	 * Matches the type case-sensitively. playstore, nstore and tstore build stores, ollehstore
	 * throws through unsupportedStore, and any other type throws Invalid StoreType.
	 */
	private Store createStore(String storeType) {
		Store store;
		
		if(storeType.equals("playstore"))
			store = this.createPlayStore();
		else if(storeType.equals("nstore"))
			store = this.createNStore();
		else if(storeType.equals("tstore"))
			store = this.createTStore();
		else if(storeType.equals("ollehstore"))
			store = this.unsupportedStore();
		else 
			throw new RuntimeException("Invalid StoreType:" + storeType); 
		
		return store;		
	}
	
	private Store createPlayStore()
	{
		return new PlayStoreBilling();		
	}
	
	private Store createNStore()
	{
		Bundle nstoreInfo = controller.getSettings().getBundleCopy("nstore");
		if(nstoreInfo == null)
			throw new RuntimeException("Can't find "+"Naver Public Key");
		
		// A missing nstore bundle and a missing key both give the same message.
		String publicKey = nstoreInfo.getString("NSTORE_PUBLIC_KEY");
		if(publicKey == null)
			throw new RuntimeException("Can't find " + "Naver Public Key");
		
		return new NStoreBilling(publicKey);		
	}
	
	private Store createTStore()
	{
		ClientConfig clientConfig = controller.getSettings(); 
		
		Bundle tstoreInfo = clientConfig.getBundleCopy("tstore");
		if(tstoreInfo == null)
			throw new RuntimeException("Can't find TStore AppId");
		
		String tstoreAppId = tstoreInfo.getString("TSTORE_APP_ID");
		if(tstoreAppId == null)
			throw new RuntimeException("Can't find TStore AppId");
		String serverMode = clientConfig.getServerMode();
		
		// The second argument is true for any server mode other than exactly SERVER_LIVE, so
		// SERVER_LIVE passes false.
		return new TStoreBilling(tstoreAppId, !(serverMode.equals("SERVER_LIVE")));
	}
	
	private Store unsupportedStore()
	{
		throw new RuntimeException("Not Support Store!");
	}

	public void requestUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
		this.store.requestUnconsumed(activity, listener);		
	}

	public void notifyResult(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {
		this.store.notifyResult(activity, result, listener);		
	}
}
