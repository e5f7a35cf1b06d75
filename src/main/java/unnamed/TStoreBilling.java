/*
 * T store billing backend built on IapPlugin that keeps its own log of unconsumed purchases in
 * shared preferences. A successful payment is written to that log before the listener hears of it,
 * and notifyResult removes the entry and sends a subtract_points command to consume it.
 * requestUnconsumed asks the store for purchase history only on the first call in the process and
 * answers later calls from the local log. The purchase, requestUnconsumed and notifyResult entry
 * points each obtain a fresh plugin with initPlugin, and listener results are mostly delivered
 * through the activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.skplanet.dodo.IapPlugin;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TStoreBilling extends Store {
    /**
     * The name and keys of the local purchase log; the stored data depends on them.
     */
    private static final String PREFS_NAME = "kNAME_LOCAL_PURCHASE_LOG";
    private static final String LOG_KEY = "kKEY_PURCHASE_LOGS";
    private static final String PRODUCT_ID_KEY = "kKEY_PRODUCTID";
    private static final String TRANSACTION_ID_KEY = "kKEY_TRANSACTIONID";
    private static final String PURCHASE_DATA_KEY = "kKEY_PURCHASEDATA";
    private static final String DEVELOPER_PAYLOAD_KEY = "kKEY_DEVELOPER_PAYLOAD";
    /**
     * Static, so it is shared by every instance and stays set for the life of the process once the
     * first history request is sent.
     */
    private static boolean historyRequested = false;
    private final String appId;
    private final boolean development;
    /**
     * Set by initPlugin and cleared by disposePlugin.
     */
    private IapPlugin plugin;
    private Activity activity;
    private String requestId;
    private PurchaseStore commandBuilder = new PurchaseStore();
    private SharedPreferences prefs;

    public TStoreBilling(String appId, boolean development) {
        this.appId = appId;
        this.development = development;
    }

    public void initPlugin(Activity activity) {
        // The development flag picks between the plugin's development and release modes.
        this.plugin = IapPlugin.getPlugin(activity, this.development ? "development" : "release");
        this.activity = activity;
    }

    public void disposePlugin() {
        if (this.plugin == null) {
            // disposePlugin must follow initPlugin; a second call in a row throws.
            throw new RuntimeException("mPlugin must not be null");
        } else {
            this.plugin.exit();
            this.plugin = null;
            this.activity = null;
        }
    }

    @Override
    public String getStoreName() {
        return "tstore";
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    /**
     * Nothing to connect here; the plugin is created on demand by the other entry points.
     */
    @Override
    public void connect(Activity activity) {
    }

    @Override
    public void setBillingStore(Activity activity, MocaaListener.SetBillingStoreListener listener) {
        // If initPlugin throws, the exception is swallowed and the listener is never called.
        try {
            this.initPlugin(activity);
            listener.onResult(MocaaResult.Success);
        } catch (Exception e) {
        }

    }

    public boolean sendPaymentRequest(Activity activity, String productId, String transactionId, String developerPayload, MocaaListener.PurchaseListener listener) {
        // The product name is sent empty, so only the app id, product id and transaction id
        // identify the purchase.
        String params = this.buildPaymentParams(productId, "", transactionId);
        Bundle resp = this.plugin.sendPaymentRequest(params, new TStoreSafetyCallback(this, activity, productId, transactionId, developerPayload, listener));
        boolean result;
        // The request counts as sent only when the plugin returns a bundle with a non-empty
        // req.id; the payment outcome itself arrives later in TStoreSafetyCallback.
        if (null == resp) {
            result = false;
        } else {
            this.requestId = resp.getString("req.id");
            if (null != this.requestId && this.requestId.length() != 0) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * The purchase is written to the local log before the listener is notified, so
     * requestUnconsumed can find it again until notifyResult consumes it.
     */
    public void requestPaymentWithLog(Activity activity, String productId, String transactionId, String developerPayload, JSONObject purchaseData, MocaaListener.PurchaseListener listener) {
        this.addLocalPurchaseLog(activity, productId, transactionId, developerPayload, purchaseData);
        this.logPurchaseEvent("Purchase", productId, transactionId, purchaseData);
        this.notifyPurchaseSuccess(activity, productId, transactionId, developerPayload, purchaseData, listener);
    }

    private String buildPaymentParams(String productId, String productName, String transactionId) {
        RequestParams params = new RequestParams();
        params.put("appid", this.appId);
        params.put("product_id", productId);
        params.put("product_name", productName);
        params.put("tid", transactionId);
        params.put("bpinfo", "");
        return params.build();
    }

    private String buildSubtractParams(String productId) {
        // The product id is the only argument of the subtract_points command.
        return this.commandBuilder.buildCommand(this.appId, "subtract_points", new String[]{productId});
    }

    /**
     * Builds a request_purchase_history command with the app id under param.appid; returns null if
     * building the JSON fails.
     */
    private String buildPurchaseHistoryRequest() {
        String jsonString = null;

        try {
            JSONObject root = new JSONObject();
            root.put("method", "request_purchase_history");
            JSONObject param = new JSONObject();
            param.put("appid", this.appId);
            root.put("param", param);
            jsonString = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public void purchase(Activity activity, String productId, String transactionId, String developerPayload, MocaaListener.PurchaseListener listener) {
        // A new plugin is obtained for every purchase.
        this.initPlugin(activity);
        boolean result = this.sendPaymentRequest(activity, productId, transactionId, developerPayload, listener);
        // A false result means the request never reached the store, so the listener gets 100301 at
        // once.
        if (!result) {
            // Failure uses store code 0 and no error data, and the listener is called on the UI
            // thread.
            this.notifyPurchaseFailure(activity, productId, transactionId, developerPayload, 100301, 0, null, null, listener);
        }

    }

    final void notifyPurchaseSuccess(Activity activity, String productId, String transactionId, String developerPayload, JSONObject purchaseData, MocaaListener.PurchaseListener listener) {
        // runOnUiThread runs the notifier immediately when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new SafetySuccessNotifier(this, productId, transactionId, developerPayload, purchaseData, listener));
    }

    final void notifyPurchaseFailure(Activity activity, String productId, String transactionId, String developerPayload, int errorCode, int storeErrorCode, Object errorData, Object storeErrorData, MocaaListener.PurchaseListener listener) {
        activity.runOnUiThread(new SafetyErrorNotifier(this, storeErrorCode, productId, transactionId, developerPayload, errorCode, errorData, listener, storeErrorData));
    }

    void postUnconsumedResult(Activity activity, MocaaResult result, List<MocaaBillingResult> unconsumedList, MocaaListener.UnconsumedListener listener) {
        activity.runOnUiThread(new UnconsumedNotifier(this, listener, result, unconsumedList));
    }

    private void queryLocalPurchaseLog(Activity activity, MocaaListener.UnconsumedListener listener) {
        // Every logged purchase is returned as unconsumed, with its stored purchase data.
        ArrayList<PurchaseLog> localPurchaseLog = this.loadLocalPurchaseLog(activity);
        ArrayList<MocaaBillingResult> unconsumedList = new ArrayList<>();

        try {
            for (PurchaseLog log : localPurchaseLog) {
                // One log entry that cannot be read, such as one missing its purchase data, fails
                // the whole query with 100103 and no list.
                unconsumedList.add(MocaaBillingResult.resultSuccessFromPruchaseData(log.getProductId(), log.getTransactionId(), log.getDeveloperPayload(), log.getPurchaseData()));
            }
        } catch (Exception e) {
            this.postUnconsumedResult(activity, MocaaResult.resultFromError(100103, e.getLocalizedMessage()), null, listener);
            return;
        }

        this.postUnconsumedResult(activity, MocaaResult.Success, unconsumedList, listener);
    }

    @Override
    public void requestUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
        this.initPlugin(activity);
        // the store history is fetched once; later calls answer from the local log
        if (historyRequested) {
            this.queryLocalPurchaseLog(activity, listener);
        } else {
            String params = this.buildPurchaseHistoryRequest();
            Bundle resp = this.plugin.sendCommandRequest(params, new TStoreUnconsumedQueryCallback(this, activity, listener));
            // The flag is set before the response is checked, so even a failed first request
            // switches later calls to the local log.
            historyRequested = true;
            if (null == resp) {
                // A missing bundle or an empty req.id reports 100301 directly on the calling
                // thread; otherwise TStoreUnconsumedQueryCallback answers later.
                listener.onResult(MocaaResult.resultFromError(100301, "request failure"), null);
            } else {
                String reqId = resp.getString("req.id");
                if (null == reqId || reqId.length() == 0) {
                    listener.onResult(MocaaResult.resultFromError(100301, "request failure"), null);
                }
            }

        }
    }

    /**
     * Returns true only if the subtract_points request was accepted with a non-empty req.id;
     * TStoreConsumeCallback handles the outcome.
     */
    boolean sendConsumeRequest(String productId) {
        boolean result = false;
        String params = this.buildSubtractParams(productId);
        Bundle resp = this.plugin.sendCommandRequest(params, new TStoreConsumeCallback(this));
        if (null != resp) {
            String reqId = resp.getString("req.id");
            if (null != reqId && reqId.length() != 0) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void notifyResult(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {
        Logger.debug("TStore", "consumedProduct Start");
        // A fresh plugin is obtained before the consume command is sent; TStoreConsumeTask
        // receives the ids and purchase data to report the outcome.
        this.initPlugin(activity);
        String pid = result.getProductId();
        String tid = result.getTransactionId();
        String dp = result.getDeveloperPayload();
        JSONObject purchaseData = result.getPurchaseData();
        String params = this.buildSubtractParams(pid);
        // The local entry is removed before the consume command is sent, so it is gone even if the
        // request below fails.
        this.removeLocalPurchaseLog(activity, pid, tid);
        Logger.debug("TStore", "consumedProduct Removed Local PurchaseLog");
        Bundle resp = this.plugin.sendCommandRequest(params, new TStoreConsumeTask(this, activity, pid, tid, dp, listener, purchaseData));
        if (null == resp) {
            Logger.debug("TStore", "consumedProduct sendCommandRequest returned null");
            // A rejected request is reported on the UI thread as 100301 with the text request
            // failure.
            this.notifyPurchaseFailure(activity, pid, tid, dp, 100301, 0, "request failure", null, listener);
        } else {
            String reqId = resp.getString("req.id");
            if (null == reqId || reqId.length() == 0) {
                Logger.debug("TStore", "consumedProduct sendCommandRequest req is invalid");
                this.notifyPurchaseFailure(activity, pid, tid, dp, 100301, 0, "request failure", null, listener);
            }
        }

    }

    ArrayList<PurchaseLog> loadLocalPurchaseLog(Context context) {
        if (this.prefs == null) {
            // The preferences are opened lazily and kept for later calls.
            this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        ArrayList<PurchaseLog> purchaseLogs = new ArrayList<>();
        // An absent log reads as the empty string and yields an empty list.
        String jsonLog = this.prefs.getString(LOG_KEY, "");
        if (!TextUtils.isEmpty(jsonLog)) {
            try {
                JSONArray items = new JSONArray(jsonLog);
                int i = 0;

                for (int size = items.length(); i < size; ++i) {
                    JSONObject item = items.getJSONObject(i);
                    purchaseLogs.add(new PurchaseLog(item));
                }
            } catch (Exception e) {
                // On a parse error the entries read before it are returned and the rest are left
                // out of this result.
                Logger.debug("TStore", "getLocalPurchaseLog Exception = " + e.getLocalizedMessage());
            }
        }

        return purchaseLogs;
    }

    private void addLocalPurchaseLog(Context context, String productId, String transactionId, String developerPayload, JSONObject purchaseData) {
        // The preferences may be opened here first when an add comes before any load.
        if (this.prefs == null) {
            this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        try {
            JSONArray items;
            String jsonLog = this.prefs.getString(LOG_KEY, "");
            if (TextUtils.isEmpty(jsonLog)) {
                items = new JSONArray();
            } else {
                items = new JSONArray(jsonLog);
            }

            PurchaseLog log = new PurchaseLog(productId, transactionId, developerPayload, purchaseData);
            // PurchaseLog is itself a JSONObject, so it is stored as a nested object in the array.
            items.put(log);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(LOG_KEY, items.toString());
            // commit writes synchronously, so the entry is stored before the caller goes on to
            // notify the listener.
            editor.commit();
        } catch (Exception e) {
            Logger.debug("TStore", "addLocalPurchaseLog Exception = " + e.getLocalizedMessage());
        }
    }

    private void removeLocalPurchaseLog(Context context, String productId, String transactionId) {
        try {
            ArrayList<PurchaseLog> logs = this.loadLocalPurchaseLog(context);
            int size = logs.size();

            int i;
            // Entries are matched by transaction id only; the first match is removed and any
            // duplicates stay.
            for (i = 0; i < size && !logs.get(i).getTransactionId().equals(transactionId); ++i) {
            }

            // No match leaves the stored log unchanged.
            if (i >= size) {
                return;
            }

            logs.remove(i);
            JSONArray items = new JSONArray();

            for (PurchaseLog log : logs) {
                items.put(log);
            }

            // prefs was opened by loadLocalPurchaseLog above.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(LOG_KEY, items.toString());
            editor.commit();
        } catch (Exception e) {
            // An entry without a transaction id throws in the search loop, and the removal is then
            // abandoned with only a debug log.
            Logger.debug("TStore", "removeLocalPurchaseLog Exception = " + e.getLocalizedMessage());
        }

    }

    void logPurchaseEvent(String api, String productId, String transactionId, JSONObject purchaseData) {
        // Written only in server alpha mode; a JSON error drops the entry.
        if (MocaaSDK.isServerAlphaMode()) {
            try {
                JSONObject logtxt = new JSONObject();
                logtxt.put("tid", transactionId);
                logtxt.put("content", purchaseData);
                Logger.writeLog(logtxt.toString(), "Billing", api);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * A log entry held as a JSONObject keyed by the constants above; the getters use SneakyThrows,
     * so a missing key throws JSONException to the caller without it being declared.
     */
    class PurchaseLog extends JSONObject {
        @SneakyThrows
        public PurchaseLog(String productId, String transactionId, String developerPayload, JSONObject purchaseData) {
            this.put(PRODUCT_ID_KEY, productId);
            this.put(TRANSACTION_ID_KEY, transactionId);
            this.put(PURCHASE_DATA_KEY, purchaseData);
            this.put(DEVELOPER_PAYLOAD_KEY, developerPayload);
        }

        public PurchaseLog(JSONObject src) throws JSONException {
            // Copies the source by serialising and reparsing it.
            super(src.toString());
        }

        @SneakyThrows
        public String getProductId() {
            return this.getString(PRODUCT_ID_KEY);
        }

        @SneakyThrows
        public String getTransactionId() {
            return this.getString(TRANSACTION_ID_KEY);
        }

        @SneakyThrows
        public JSONObject getPurchaseData() {
            return this.getJSONObject(PURCHASE_DATA_KEY);
        }

        @SneakyThrows
        public String getDeveloperPayload() {
            return this.getString(DEVELOPER_PAYLOAD_KEY);
        }
    }
}
