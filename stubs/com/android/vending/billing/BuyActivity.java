// Stand-in for the Play store's purchase screen that a buy intent opens: it answers the app with the purchase,
// or, when the player can't pay (no payNextPurchase by a test), with RESULT_CANCELED and response code 1 (user canceled).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = InAppBillingService.pay(request.getStringExtra("packageName"), request.getStringExtra("sku"),
                request.getStringExtra("developerPayload"));
        if (result == null)
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        else
            setResult(RESULT_OK, result);
        finish();
    }
}
