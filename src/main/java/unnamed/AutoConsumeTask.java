/*
 * Consumes a purchase token with the billing service on a background thread, with no listener to
 * report to. PlayStoreBilling uses it to clear purchases that requestUnconsumed will not report.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

class AutoConsumeTask extends AsyncTask<Void, Void, Boolean>
{
    private final String purchaseToken;
    final PlayStoreBilling owner;

    AutoConsumeTask(PlayStoreBilling owner, String purchaseToken)
    {
        this.owner = owner;
        this.purchaseToken = purchaseToken;
    }

    @Override
    protected Boolean doInBackground(Void[] array)
    {
        return consumeInBackground(array);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        onAutoConsumed(result);
    }

    protected Boolean consumeInBackground(Void[] params)
    {
        Boolean result;
        try {
        	// Uses billing API version 3 and the owner's package name, which setBillingStore sets.
        	// A response of 0 is the billing API's OK code; any other code counts as failure.
        	if (0 == owner.billingService.consumePurchase(3, owner.packageName, purchaseToken))
        		result = true;
        	else
                	result = false;
        } catch (RemoteException e) {
            // String.valueOf keeps Log.e from getting a null message when the exception has none.
            Log.e("autoConsumeProduct", String.valueOf(e.getLocalizedMessage()));
            result = false;
        }
        return result;
    }

    /**
     * The boolean result is dropped here on the UI thread, so a failed consume is only visible in
     * the log.
     */
    protected void onAutoConsumed(Boolean status)
    {
    }  
}
