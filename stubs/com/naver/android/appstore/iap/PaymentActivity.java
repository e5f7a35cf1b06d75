// Stand-in for the Naver app store's payment screen that NIAPHelper.requestPayment opens: it answers with the purchase,
// or with RESULT_CANCELED when the player can't pay (no NIAPHelper.payNextPurchase by a test).
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Purchase purchase = NIAPHelper.pay(request.getStringExtra("user"), request.getStringExtra("packageName"),
                request.getStringExtra("productCode"), request.getStringExtra("developerPayload"));
        if (purchase == null)
            setResult(RESULT_CANCELED);
        else
            setResult(RESULT_OK, new Intent().putExtra("purchase", purchase.getOriginalPurchaseAsJsonText())
                    .putExtra("signature", purchase.getSignature()));
        finish();
    }
}
