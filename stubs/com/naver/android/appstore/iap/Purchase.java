// Stand-in for the Naver app store's purchase record (com.naver.android.appstore.iap.Purchase): the store's JSON text and its signature.
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String jsonText;
    private final String signature;
    final JSONObject json;

    private Purchase(String jsonText, String signature, JSONObject json) {
        this.jsonText = jsonText;
        this.signature = signature;
        this.json = json;
    }

    /** Accepts only a purchase whose signature the store made for this JSON text. */
    public static Purchase parseFromJson(String jsonText, String signature) throws NIAPHelperException {
        if (jsonText == null || !NIAPHelper.sign(jsonText).equals(signature))
            throw new NIAPHelperException(NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR);
        try {
            return new Purchase(jsonText, signature, new JSONObject(jsonText));
        } catch (JSONException e) {
            throw new NIAPHelperException(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
        }
    }

    public String getProductCode() {
        return json.optString("productCode");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOriginalPurchaseAsJsonText() {
        return jsonText;
    }

    public String getSignature() {
        return signature;
    }
}
