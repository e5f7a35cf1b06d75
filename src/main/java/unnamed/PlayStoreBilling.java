/*
 * Implements the Store contract on the Play in-app billing service, API version 3. setBillingStore
 * binds the service, and BillingServiceConnection then fills billingService and reports readiness.
 * A purchase stores its product id, transaction id, payload and listener in fields, launches the
 * store's buy intent, and finishes in handleActivityResult. That method first makes sure a
 * currency code is cached and then runs PurchaseSuccessRunnable or StoreErrorRunnable.
 * requestUnconsumed lists owned purchases, consumes those without a usable payload, and returns
 * the rest with the currency code added. The pending fields describe only one purchase at a time.
 * They are reset by clearPendingState, and every path that reports to purchaseListener except a
 * failed getBuyIntent response calls it.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBilling extends Store {
    private static final int RESPONSE_CODE_0 = 0;
    private static final int RESPONSE_CODE_1 = 1;
    private static final int RESPONSE_CODE_2 = 2;
    private static final int RESPONSE_CODE_3 = 3;
    private static final int RESPONSE_CODE_4 = 4;
    private static final int RESPONSE_CODE_5 = 5;
    private static final int RESPONSE_CODE_6 = 6;
    private static final int RESPONSE_CODE_7 = 7;
    private static final int RESPONSE_CODE_8 = 8;
    private static final int ERROR_CODE_BASE = 100;
    /**
     * The request code that handleActivityResult matches, so activity results from other requests
     * are ignored.
     */
    private static final int REQUEST_CODE_PURCHASE = 1001;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String KEY_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String KEY_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String KEY_CURRENCY_CODE = "CURRENCY_CODE";
    private static final int BILLING_API_VERSION = 3;
    /**
     * This map is shared by all instances and is filled once by the static initializer.
     * getErrorMessage reads it.
     */
    private static HashMap<Integer, String> errorMessages;
    /**
     * The currency code is fetched once and cached. ensureCurrencyCode runs its callback right
     * away only while this is non-empty.
     */
    String currencyCode;
    /**
     * Set in setBillingStore. The background tasks and requestUnconsumed rely on it, so they need
     * setBillingStore to have run first.
     */
    String packageName;
    /**
     * This is null until the service connects and again after it disconnects. Every billing call
     * uses it without a null check.
     */
    IInAppBillingService billingService;
    ServiceConnection serviceConnection;
    MocaaListener.SetBillingStoreListener storeListener;
    MocaaListener.PurchaseListener purchaseListener;
    private MocaaListener.PurchaseListener pendingPurchaseListener;
    private MocaaListener.PurchaseListener pendingConsumeListener;
    /**
     * The pending purchase fields, filled by purchase(). Callbacks that hold no purchase data of
     * their own, such as StoreErrorRunnable, read them.
     */
    String productId;
    String transactionId;
    String developerPayload;

    static {
        errorMessages = new ErrorMessageMap();
    }

    public PlayStoreBilling() {
        this.serviceConnection = new BillingServiceConnection(this);
    }

    /**
     * Returns null for any code with no entry. Callers pass that null on as the error message.
     */
    String getErrorMessage(int errorCode) {
        if (errorMessages.containsKey(errorCode)) {
            return errorMessages.get(errorCode);
        } else {
            return null;
        }
    }

    /**
     * Only one purchase listener is kept, so starting a purchase replaces any earlier one.
     */
    private void setPurchaseListener(MocaaListener.PurchaseListener listener) {
        if (this.purchaseListener != null) {
            this.purchaseListener = null;
        }
        this.purchaseListener = listener;
    }

    private void setPurchaseFields(String productId, String transactionId, String extraData) {
        this.productId = productId;
        this.transactionId = transactionId;
        this.developerPayload = extraData;
    }

    /**
     * Also drops the listener, so this must run only after the listener has been called.
     */
    final void clearPendingState() {
        this.productId = null;
        this.transactionId = null;
        this.developerPayload = null;
        this.purchaseListener = null;
    }

    @Override
    public void connect(Activity activity) {
        // The same bind as setBillingStore, but it sets neither packageName nor storeListener, so
        // a connect alone does not report readiness.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setBillingStore(Activity activity, MocaaListener.SetBillingStoreListener listener) {
        packageName = activity.getPackageName();
        this.storeListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause(Activity activity) {
        // Unbinds only while the service is connected. billingService is null both before the
        // first connect and after a disconnect.
        if (billingService != null) {
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void purchase(Activity activity, String productId, String transactionId,
                         String developerPayload, MocaaListener.PurchaseListener listener) {
        // The listener and fields are stored before the store call, because the result arrives
        // later in handleActivityResult, which has only these fields to work with.
        setPurchaseListener(listener);
        setPurchaseFields(productId, transactionId, developerPayload);

        // The transaction id and the caller's payload travel to the store as one developer payload
        // string. CookieUtils.parseTransactionId and parseDeveloperPayload split it back out of
        // the purchase data later.
        String encodedPayload = CookieUtils.encodePayload(transactionId, developerPayload);
        try {
            Bundle response = billingService.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), productId,
                    ITEM_TYPE_INAPP, encodedPayload);
            int responseCode = response.getInt("RESPONSE_CODE");
            if (responseCode != RESPONSE_CODE_0) {
                // This reads the map directly, so an unmapped code gives a null message, just as
                // getErrorMessage would.
                String errorMessage = errorMessages.get(responseCode);
                MocaaBillingResult result =
                        MocaaBillingResult.resultFromStoreError(productId, transactionId,
                                developerPayload, responseCode, errorMessage);
                listener.onResult(result);
            } else {
                PendingIntent pendingIntent = response.getParcelable("BUY_INTENT");
                // The purchase UI returns through the activity's onActivityResult with request
                // code 1001. The host must pass that to handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
            }
        } catch (RemoteException exception) {
            MocaaBillingResult result = MocaaBillingResult.resultFromError(productId, transactionId,
                    developerPayload, 100103, exception);
            listener.onResult(result);
            clearPendingState();
        } catch (IntentSender.SendIntentException exception) {
            MocaaBillingResult result = MocaaBillingResult.resultFromError(productId, transactionId,
                    developerPayload, 100103, exception);
            listener.onResult(result);
            clearPendingState();
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode,
                                     Intent data) {
        if (requestCode == REQUEST_CODE_PURCHASE) {
            // A missing RESPONSE_CODE extra reads as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra(KEY_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(KEY_DATA_SIGNATURE);

            if (resultCode == Activity.RESULT_OK) {
                // The purchase is reported only after a currency code is available. If the code is
                // already cached, the success runnable runs at once. Otherwise a
                // FetchCurrencyCodeTask fetches it for the pending product id.
                ensureCurrencyCode(
                        productId,
                        new PurchaseSuccessRunnable(this, activity, purchaseData, dataSignature),
                        new StoreErrorRunnable(this));
            } else {
                // For example, a non-OK result whose intent lacks RESPONSE_CODE is reported as a
                // store error with code 0 and getErrorMessage(0).
                String errorMessage = getErrorMessage(responseCode);
                MocaaBillingResult result =
                        MocaaBillingResult.resultFromStoreError(productId, transactionId,
                                developerPayload, responseCode, errorMessage);
                purchaseListener.onResult(result);
                clearPendingState();
            }
        }
    }

    public void handlePurchaseSuccess(Activity activity, String purchaseData, String dataSignature) {
        activity.getPackageName();
        try {
            JSONObject jsonData = new JSONObject(purchaseData);
            String productId = jsonData.getString("productId");
            // The value is unused, but getString throws when the key is absent, which sends such
            // purchase data to the error path.
            jsonData.getString("purchaseToken");
            String developerPayload = jsonData.getString("developerPayload");
            // The developerPayload in the purchase JSON is the encoded string that purchase()
            // built. It is decoded back into the caller's transaction id and payload.
            String decodedTransactionId = CookieUtils.parseTransactionId(developerPayload);
            String decodedPayload = CookieUtils.parseDeveloperPayload(developerPayload);

            JSONObject purchaseJson = new JSONObject();
            purchaseJson.put(KEY_PURCHASE_DATA, purchaseData);
            purchaseJson.put(KEY_DATA_SIGNATURE, dataSignature);
            // currencyCode is non-empty here, because this runs after ensureCurrencyCode
            // succeeded.
            purchaseJson.put(KEY_CURRENCY_CODE, currencyCode);

            MocaaBillingResult result =
                    MocaaBillingResult.resultSuccessFromPruchaseData(
                            productId, decodedTransactionId, decodedPayload, purchaseJson);
            purchaseListener.onResult(result);
            clearPendingState();
            // The logged "tid" is the raw encoded payload string, not the decoded transaction id.
            logServerAlphaResult("Purchase", productId, developerPayload, purchaseJson.toString());
        } catch (JSONException exception) {
            // The locals from the try block are out of scope here, so productId, transactionId and
            // developerPayload refer to the pending fields.
            MocaaBillingResult result =
                    MocaaBillingResult.resultFromError(productId, transactionId, developerPayload,
                            100104, exception);
            purchaseListener.onResult(result);
            clearPendingState();
        }
    }

    public void consumePurchase(Activity activity, String purchaseData, String dataSignature) {
        activity.getPackageName();
        try {
            JSONObject jsonData = new JSONObject(purchaseData);
            String productId = jsonData.getString("productId");
            String purchaseToken = jsonData.getString("purchaseToken");
            String payload = jsonData.getString("developerPayload");
            String transactionId = CookieUtils.parseTransactionId(payload);
            String developerPayload = CookieUtils.parseDeveloperPayload(payload);

            ConsumePurchaseTask consumeTask = new ConsumePurchaseTask(
                    this, purchaseToken, purchaseData, dataSignature, productId, transactionId, developerPayload);
            // The outcome is reported later from ConsumePurchaseTask.onConsumeResult through
            // purchaseListener, which must still be set then.
            consumeTask.execute();
        } catch (JSONException exception) {
            // These names refer to the pending fields, not to the values parsed in the try block.
            MocaaBillingResult result =
                    MocaaBillingResult.resultFromError(productId, transactionId, developerPayload,
                            100104, exception);
            purchaseListener.onResult(result);
            clearPendingState();
        }
    }

    private void autoConsumeProduct(String productId, String purchaseData) {
        String purchaseToken;
        try {
            // If the purchase data can't be parsed, the error is only logged and nothing is
            // consumed.
            purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
        } catch (JSONException exception) {
            Log.e("autoConsumeProduct", exception.getLocalizedMessage());
            return;
        }
        new AutoConsumeTask(this, purchaseToken).execute();
    }

    @Override
    public String getStoreName() {
        return "playstore";
    }

    @Override
    public void requestUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
        try {
            Bundle ownedItemsBundle =
                    billingService.getPurchases(BILLING_API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int responseCode = ownedItemsBundle.getInt("RESPONSE_CODE");
            if (responseCode != RESPONSE_CODE_0) {
                String errorMessage = getErrorMessage(responseCode);
                MocaaResult result = MocaaResult.resultFromError(100301, errorMessage);
                listener.onResult(result, null);
            } else {
                ArrayList<MocaaBillingResult> pendingPurchases = new ArrayList<MocaaBillingResult>();

                ArrayList<String> productIds =
                        ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures =
                        ownedItemsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItemsBundle.getString("INAPP_CONTINUATION_TOKEN");
                // The game account number is added to the server log line, together with the owned
                // item count.
                int accountNo = MocaaSDK.getSdk().getGameAccountNo();

                Logger.writeServerLog(packageName + String.format(" GameAccountNo[%d]", accountNo)
                                + " ownedSkus : "
                                + String.valueOf(productIds.size()),
                        Logger.LogLevel.ERROR, Logger.LogCategory.BILLING);

                // Holds the product id of the last purchase added to the report. It is the product
                // used for the currency lookup below.
                String unconsumedProductId = "";
                int i = 0;
                while (i < purchaseDataList.size()) {
                    try {
                        String purchaseData = purchaseDataList.get(i);
                        String dataSignature = signatures.get(i);
                        String productId = productIds.get(i);
                        // These stay empty if the purchase data doesn't parse. Such an item is
                        // then still reported, with an empty product id, transaction id and
                        // payload.
                        String realProductId = "";
                        String transactionId = "";
                        String developerPayload = "";
                        // Purchases without a usable payload are consumed right away and not reported
                        boolean autoConsumed = false;

                        try {
                            JSONObject jsonData = new JSONObject(purchaseData);
                            // The product id comes from the purchase JSON, not from
                            // INAPP_PURCHASE_ITEM_LIST.
                            realProductId = realProductId + jsonData.getString("productId");
                            String payload = "" + jsonData.getString("developerPayload");

                            if (!CookieUtils.isValidPayload(payload)) {
                                autoConsumeProduct(realProductId, purchaseData);
                                autoConsumed = true;
                            } else {
                                transactionId = CookieUtils.parseTransactionId(payload);
                                developerPayload = CookieUtils.parseDeveloperPayload(payload);

                                // A payload that passes isValidPayload but gives an empty
                                // transaction id is also consumed and not reported.
                                if (TextUtils.isEmpty(transactionId)) {
                                    autoConsumeProduct(realProductId, purchaseData);
                                    autoConsumed = true;
                                }
                            }
                        } catch (JSONException errorJsonData) {
                        }

                        if (!autoConsumed) {
                            JSONObject purchaseJson = new JSONObject();
                            purchaseJson.put(KEY_PURCHASE_DATA, purchaseData);
                            purchaseJson.put(KEY_DATA_SIGNATURE, dataSignature);

                            MocaaBillingResult billingResult =
                                    MocaaBillingResult.resultSuccessFromPruchaseData(realProductId,
                                            transactionId, developerPayload, purchaseJson);
                            pendingPurchases.add(billingResult);
                            unconsumedProductId = realProductId;
                        }
                    } catch (JSONException exception) {
                        MocaaResult result =
                                MocaaResult.resultFromError(
                                        100103, exception.getLocalizedMessage());
                        listener.onResult(result, null);
                        return;
                    }
                    i++;
                }

                // For example, with three owned items of which one has an invalid payload, two
                // results are collected and the currency code is looked up for the product of the
                // second. With none left, success with the empty list is reported right away, with
                // no currency lookup.
                if (pendingPurchases.size() > 0) {
                    ensureCurrencyCode(unconsumedProductId,
                            new UnconsumedSuccessRunnable(this, pendingPurchases, listener),
                            new UnconsumedErrorRunnable(this, listener));
                } else {
                    listener.onResult(MocaaResult.Success, pendingPurchases);
                }
            }
        } catch (RemoteException exception) {
            MocaaResult result = MocaaResult.resultFromError(
                    100103, exception.getLocalizedMessage());
            listener.onResult(result, null);
        }
    }

    /**
     * Runs after ensureCurrencyCode has cached a currency code. It puts CURRENCY_CODE into the
     * purchase JSON of each result before reporting success.
     */
    void addCurrencyCodeAndSucceed(ArrayList<MocaaBillingResult> purchases,
                                   MocaaListener.UnconsumedListener listener) {
        try {
            int numPurchases = purchases.size();
            for (int i = 0; i < numPurchases; i++) {
                MocaaBillingResult billingResult = purchases.get(i);
                JSONObject purchaseData = billingResult.getPurchaseData();
                purchaseData.put(KEY_CURRENCY_CODE, currencyCode);
            }
            listener.onResult(MocaaResult.Success, purchases);
        } catch (JSONException exception) {
            MocaaResult result = MocaaResult.resultFromError(
                    100103, exception.getLocalizedMessage());
            listener.onResult(result, null);
        }
    }

    @Override
    public void notifyResult(Activity activity, MocaaBillingResult result,
                             MocaaListener.PurchaseListener listener) {
        String productId = result.getProductId();
        String transactionId = result.getTransactionId();
        String developerPayload = result.getDeveloperPayload();
        try {
            JSONObject purchaseData = result.getPurchaseData();
            // This reads back the raw data and signature that were packed into the result's
            // purchase JSON by handlePurchaseSuccess, ConsumePurchaseTask or requestUnconsumed.
            String originalPurchaseData = purchaseData.getString(KEY_PURCHASE_DATA);
            String originalDataSignature = purchaseData.getString(KEY_DATA_SIGNATURE);
            JSONObject jsonPurchaseData = new JSONObject(originalPurchaseData);
            String purchaseToken = jsonPurchaseData.getString("purchaseToken");
            // This requires the key to exist. A purchase without a developerPayload key goes to
            // the error path.
            jsonPurchaseData.getString("developerPayload");

            // The passed listener goes to PurchaseQueryTask. A JSON failure here is reported
            // instead through the stored purchaseListener field.
            PurchaseQueryTask queryTask = new PurchaseQueryTask(
                    this, purchaseToken, originalPurchaseData, originalDataSignature, productId, transactionId, developerPayload, listener);
            queryTask.execute();
        } catch (JSONException exception) {
            MocaaBillingResult errorResult =
                    MocaaBillingResult.resultFromError(productId, transactionId, developerPayload,
                            100104, exception);
            purchaseListener.onResult(errorResult);
            clearPendingState();
        }
    }

    /**
     * Logs only in server alpha mode. A JSON failure drops the log entry silently.
     */
    void logServerAlphaResult(final String action, final String productId,
                              final String transactionId, final String content) {
        if (!MocaaSDK.isServerAlphaMode()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tid", transactionId);
            jsonObject.put("content", content);

            Logger.writeLog(jsonObject.toString(), "Billing", action);
        } catch (JSONException jsonException) {
            return;
        }
    }

    private void ensureCurrencyCode(final String productId, final Runnable onSuccess,
                                    final Runnable onFailure) {
        // With a cached code, onSuccess runs synchronously on the calling thread. Otherwise both
        // callbacks run later on the UI thread from the task's onPostExecute.
        if (!TextUtils.isEmpty(currencyCode)) {
            onSuccess.run();
        } else {
            FetchCurrencyCodeTask task = new FetchCurrencyCodeTask(this, productId, onSuccess, onFailure);
            task.execute();
        }
    }
}
