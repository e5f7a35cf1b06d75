// Stand-in for the Naver app store in-app purchase helper (com.naver.android.appstore.iap.NIAPHelper).
// The store's user is the Naver account on the device (type com.nhn.android.naveraccount); without one the
// store answers USER_NOT_LOGGED_IN. It keeps each user's purchases until they are consumed. Nobody pays: a
// payment goes through only after a test's own payNextPurchase(productCode).
package com.naver.android.appstore.iap;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NIAPHelper {
    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);

        void onCancel();
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    private static final Set<String> paidNext = new HashSet<>();
    /** purchase token -> purchase, in payment order */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int payments;

    private final Context context;
    private final String publicKey;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int paymentRequestCode;
    private RequestPaymentListener paymentListener;

    /** A test's own call: the next payment for this product is paid. */
    public static synchronized void payNextPurchase(String productCode) {
        paidNext.add(productCode);
    }

    static synchronized Purchase pay(String user, String packageName, String productCode, String payload) {
        if (!paidNext.remove(productCode))
            return null;
        try {
            String paymentSeq = String.format("%d%08d", System.currentTimeMillis(), ++payments);
            String json = new JSONObject().put("paymentSeq", paymentSeq).put("user", user).put("packageName", packageName)
                    .put("productCode", productCode).put("paymentTime", System.currentTimeMillis())
                    .put("developerPayload", payload).put("purchaseToken", sign(user + paymentSeq + productCode)).toString();
            Purchase purchase = Purchase.parseFromJson(json, sign(json));
            owned.put(purchase.json.getString("purchaseToken"), purchase);
            return purchase;
        } catch (JSONException | NIAPHelperException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public NIAPHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    private String user() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.nhn.android.naveraccount");
        return accounts.length == 0 ? null : accounts[0].name;
    }

    private static boolean ownedBy(Purchase purchase, String user, String packageName) {
        return purchase.json.optString("user").equals(user) && purchase.json.optString("packageName").equals(packageName);
    }

    /** An app without its in-app key can't check the store's signatures. */
    public void initialize(final OnInitializeFinishedListener listener) {
        main.post(() -> {
            if (TextUtils.isEmpty(publicKey))
                listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
            else
                listener.onSuccess();
        });
    }

    public void terminate() {
        paymentListener = null;
    }

    public void requestPayment(Activity activity, String productCode, String payload, int requestCode, final RequestPaymentListener listener) {
        final String user = user();
        if (user == null) {
            main.post(() -> listener.onFail(NIAPHelperErrorType.USER_NOT_LOGGED_IN));
            return;
        }
        synchronized (NIAPHelper.class) {
            for (Purchase purchase : owned.values()) {
                if (ownedBy(purchase, user, context.getPackageName()) && purchase.getProductCode().equals(productCode)) {
                    main.post(() -> listener.onFail(NIAPHelperErrorType.PRODUCT_ALREADY_OWNED));
                    return;
                }
            }
        }
        paymentRequestCode = requestCode;
        paymentListener = listener;
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class).putExtra("user", user)
                .putExtra("packageName", context.getPackageName()).putExtra("productCode", productCode)
                .putExtra("developerPayload", payload), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentListener == null || requestCode != paymentRequestCode)
            return false;
        RequestPaymentListener listener = paymentListener;
        paymentListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onSuccess(Purchase.parseFromJson(data.getStringExtra("purchase"), data.getStringExtra("signature")));
        } catch (NIAPHelperException e) {
            listener.onFail(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
        }
        return true;
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        final String user = user();
        main.post(() -> {
            if (user == null) {
                listener.onFail(NIAPHelperErrorType.USER_NOT_LOGGED_IN);
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            synchronized (NIAPHelper.class) {
                for (Purchase purchase : owned.values())
                    if (ownedBy(purchase, user, context.getPackageName()))
                        purchases.add(purchase);
            }
            listener.onSuccess(purchases);
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final String user = user();
        main.post(() -> {
            boolean consumed;
            synchronized (NIAPHelper.class) {
                String token = purchase.json.optString("purchaseToken");
                consumed = owned.containsKey(token) && ownedBy(owned.get(token), user, context.getPackageName());
                if (consumed)
                    owned.remove(token);
            }
            if (consumed)
                listener.onSuccess(purchase);
            else
                listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
        });
    }
}
