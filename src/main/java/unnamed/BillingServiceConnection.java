/*
 * Tracks the binding to the Play billing service for a PlayStoreBilling. It publishes the service
 * interface into the owner's billingService field. It also fires the pending store listener one
 * time when the connection is made.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.welbelor.mocaa.result.MocaaResult;

class BillingServiceConnection implements ServiceConnection
{
    final PlayStoreBilling owner;

    BillingServiceConnection(PlayStoreBilling owner)
    {
        this.owner = owner;
    }
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Setting the field to null makes PlayStoreBilling.onPause skip unbinding.
        owner.billingService = null;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        owner.billingService = IInAppBillingService.Stub.asInterface(service);
        if(owner.storeListener != null)
            owner.storeListener.onResult(MocaaResult.Success);
        // Clearing the listener after its first use means a later rebind, for example through
        // connect(), does not report success again.
        owner.storeListener = null;
    }
}
