/*
 * Serves as the failure callback of the currency lookup in requestUnconsumed. It reports error
 * 100301, with the message mapped for code 100, and no purchase list to the listener.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class UnconsumedErrorRunnable implements Runnable
{
    private final MocaaListener.UnconsumedListener listener;

    final PlayStoreBilling owner;

    UnconsumedErrorRunnable(PlayStoreBilling owner, MocaaListener.UnconsumedListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run()
    {
    	listener.onResult(MocaaResult.resultFromError(100301, owner.getErrorMessage(100)), null);
    }
}
