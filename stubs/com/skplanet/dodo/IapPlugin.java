// Stand-in for the T store in-app purchase plugin (com.skplanet.dodo.IapPlugin). It answers each request on a worker
// thread as the plugin does and keeps, per mode and app id, how many of each product were bought and not yet subtracted.
// Nobody pays: a payment goes through only after a test's own payNextPurchase(productId). Result codes other than
// "0000" are this stand-in's own: 1100 not paid, 1200 not owned, 1300 unknown command.
package com.skplanet.dodo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private static final Set<String> paidNext = new HashSet<>();
    /** mode/appid/product id -> count bought and not subtracted */
    private static final Map<String, Integer> owned = new HashMap<>();
    private static int requests;

    private final String mode;
    private boolean exited;

    /** A test's own call: the next payment for this product is paid. */
    public static synchronized void payNextPurchase(String productId) {
        paidNext.add(productId);
    }

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public void exit() {
        exited = true;
    }

    /** params: form-encoded appid, product_id, product_name, tid, bpinfo */
    public Bundle sendPaymentRequest(String params, RequestCallback callback) {
        Uri form = Uri.parse("?" + params);
        String appId = form.getQueryParameter("appid"), productId = form.getQueryParameter("product_id");
        return send(callback, (requestId, result) -> {
            synchronized (IapPlugin.class) {
                if (!paidNext.remove(productId))
                    return result.put("code", "1100").put("message", "The player did not pay.");
                owned.merge(mode + "/" + appId + "/" + productId, 1, Integer::sum);
            }
            // The txid and receipt here are SHA-256 digests of request values made on the device,
            // not a transaction id and receipt issued by the T store servers.
            String txid = digest(requestId + form.getQueryParameter("tid") + productId);
            return result.put("code", "0000").put("message", "Purchased.").put("txid", txid)
                    .put("receipt", digest(txid + appId)).put("count", 1)
                    .put("product", new JSONArray().put(new JSONObject().put("id", productId)));
        });
    }

    /** json: {"method": request_purchase_history | subtract_points, "param": {"appid", "product_id": [..]}} */
    public Bundle sendCommandRequest(String json, RequestCallback callback) {
        return send(callback, (requestId, result) -> {
            JSONObject request = new JSONObject(json), param = request.getJSONObject("param");
            String prefix = mode + "/" + param.getString("appid") + "/";
            JSONArray products = new JSONArray();
            synchronized (IapPlugin.class) {
                if (request.getString("method").equals("request_purchase_history")) {
                    for (Map.Entry<String, Integer> entry : owned.entrySet())
                        if (entry.getKey().startsWith(prefix) && entry.getValue() > 0)
                            products.put(new JSONObject().put("id", entry.getKey().substring(prefix.length())).put("count", entry.getValue()));
                } else if (request.getString("method").equals("subtract_points")) {
                    JSONArray ids = param.getJSONArray("product_id");
                    for (int i = 0; i < ids.length(); i++)
                        if (owned.getOrDefault(prefix + ids.getString(i), 0) == 0)
                            return result.put("code", "1200").put("message", "Not owned: " + ids.getString(i));
                    for (int i = 0; i < ids.length(); i++) {
                        owned.merge(prefix + ids.getString(i), -1, Integer::sum);
                        products.put(new JSONObject().put("id", ids.getString(i)));
                    }
                } else {
                    return result.put("code", "1300").put("message", "Unknown command.");
                }
            }
            return result.put("code", "0000").put("message", "Done.").put("count", products.length()).put("product", products);
        });
    }

    private interface Answer {
        JSONObject make(String requestId, JSONObject result) throws JSONException;
    }

    private Bundle send(final RequestCallback callback, final Answer answer) {
        if (exited)
            return null;
        final String requestId;
        synchronized (IapPlugin.class) {
            requestId = "req" + (++requests);
        }
        new Thread(() -> {
            try {
                callback.onResponse(new IapResponse(new JSONObject().put("identifier", requestId)
                        .put("result", answer.make(requestId, new JSONObject())).toString()));
            } catch (JSONException e) {
                callback.onError(requestId, "1300", e.getMessage());
            }
        }).start();
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }

    private static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
