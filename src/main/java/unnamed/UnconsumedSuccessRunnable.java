/*
 * Serves as the success callback of the currency lookup in requestUnconsumed. It passes the
 * collected purchases and listener to addCurrencyCodeAndSucceed, which runs once
 * owner.currencyCode is set.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;

class UnconsumedSuccessRunnable implements Runnable
{
    private final ArrayList purchases;
    private final MocaaListener.UnconsumedListener listener;

    final PlayStoreBilling owner;

    UnconsumedSuccessRunnable(PlayStoreBilling owner, ArrayList purchases, MocaaListener.UnconsumedListener listener)
    {
        this.owner = owner;
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    public void run()
    {
    	owner.addCurrencyCodeAndSucceed(purchases, listener);
    }
}
