// Stand-in for the Play store's billing service that apps bind with action com.android.vending.billing.InAppBillingService.BIND.
// It keeps the purchases it made (order id, token and signature derived from each request) until they are consumed.
// Nobody pays: a purchase goes through only after a test's own payNextPurchase(sku).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InAppBillingService extends Service {
    private static final Set<String> paidNext = new HashSet<>();
    /** purchase token -> {package, sku, purchase data, signature}, in purchase order */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static int requests;

    /** A test's own call: the next purchase of this product is paid. */
    public static synchronized void payNextPurchase(String sku) {
        paidNext.add(sku);
    }

    /** The purchase screen's answer: the result intent of a paid purchase, or null when the player could not pay. */
    static synchronized Intent pay(String packageName, String sku, String payload) {
        if (!paidNext.remove(sku))
            return null;
        try {
            String orderId = "GPA." + digest(packageName + sku + payload + (++requests)).replaceAll("[^0-9]", "");
            JSONObject data = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", digest(orderId + sku).replace('/', '_'));
            // The signature is a SHA-256 digest of the purchase data, not an RSA signature made
            // with the app's Play key as the store gives, so checking it against the app's public
            // key fails.
            String signature = digest(data.toString());
            owned.put(data.getString("purchaseToken"), new String[]{packageName, sku, data.toString(), signature});
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString())
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    // Each entry holds only the product id, type and the default locale's currency
                    // code, while the Play store's details also carry price, title and
                    // description.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price_currency_code", Currency.getInstance(Locale.getDefault()).getCurrencyCode()).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            response.putStringArrayList("DETAILS_LIST", details);
            return response;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle response = new Bundle();
            synchronized (InAppBillingService.class) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(packageName) && purchase[1].equals(sku)) {
                        response.putInt("RESPONSE_CODE", 7); // item already owned
                        return response;
                    }
                }
                Intent screen = new Intent(InAppBillingService.this, BuyActivity.class).putExtra("packageName", packageName)
                        .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
                response.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, ++requests, screen,
                        PendingIntent.FLAG_IMMUTABLE));
            }
            response.putInt("RESPONSE_CODE", 0);
            return response;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The type and continuation token are ignored: every purchase of the package is listed
            // in one page, where the store lists subscriptions and in-app items apart.
            ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(packageName)) {
                        skus.add(purchase[1]);
                        data.add(purchase[2]);
                        signatures.add(purchase[3]);
                    }
                }
            }
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return response;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                String[] purchase = owned.get(purchaseToken);
                if (purchase == null || !purchase[0].equals(packageName))
                    return 8; // item not owned
                owned.remove(purchaseToken);
                return 0;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
