/*
 * Looks up the currency code of one in-app product through the billing service's SKU details on a
 * background thread. On the UI thread it caches the code in the owner's currencyCode field and
 * then runs the success callback. If no code was obtained, it runs the failure callback.
 * PlayStoreBilling.ensureCurrencyCode starts it only while no currency code is cached. After one
 * success, later lookups skip the task.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class FetchCurrencyCodeTask extends AsyncTask<Void, Void, String>
{
    /**
     * Records why a lookup failed. Only the returned string decides which callback runs.
     */
    Exception exception;
    int responseCode;
    private final Runnable onFailure;
    private final Runnable onSuccess;
    final PlayStoreBilling owner;
    private final String productId;

    FetchCurrencyCodeTask(PlayStoreBilling owner, String productId, Runnable onSuccess, Runnable onFailure)
    {
        this.owner = owner;
        this.productId = productId;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    protected String doInBackground(Void[] array)
    {
        return fetchCurrencyCode(array);
    }

    @Override
    protected void onPostExecute(String s)
    {
        onCurrencyCodeFetched(s);
    }

    protected String fetchCurrencyCode(Void[] params)
    {
        String priceCurrencyCode = null;
        try 
        {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(this.productId);
            Bundle bundle = new Bundle();
            // The query asks for a single SKU, so the code reads only the first entry of
            // DETAILS_LIST.
            bundle.putStringArrayList("ITEM_ID_LIST", arrayList);
            Bundle response = owner.billingService.getSkuDetails(3, owner.packageName, "inapp", bundle);
            this.responseCode = response.getInt("RESPONSE_CODE");
            // A non-zero response leaves priceCurrencyCode null, so the task takes the failure
            // path.
            if(this.responseCode == 0) {
                ArrayList<String> detailsList = response.getStringArrayList("DETAILS_LIST");
                JSONObject detailJson = new JSONObject(detailsList.get(0));
                priceCurrencyCode = detailJson.getString("price_currency_code");
            }
        } catch (RemoteException e) {
                this.exception = e;
        } catch (JSONException e2) {
                this.exception = e2;
        }
        // A null return covers three cases: a store error, a remote failure, or SKU JSON that
        // doesn't parse.
        return priceCurrencyCode;
    }

    protected void onCurrencyCodeFetched(String code)
    {
        if(code != null) {
             // The code is cached before onSuccess runs, so a success callback that reads
             // owner.currencyCode sees the new value.
             owner.currencyCode = code;
             onSuccess.run();
        } else {
             onFailure.run();
        }    	
    }
}
