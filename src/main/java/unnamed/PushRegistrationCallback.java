/*
 * Last step of automatic push registration at init. Whatever the registration call returns, it
 * passes the saved init result and maintenance state to the caller's init listener.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class PushRegistrationCallback
        implements MocaaListener.ApiListener
{
    final AutoPushInitListener parent;
    private final MocaaListener.InitializeListener listener;
    private final MocaaResult result;
    private final boolean maintenance;
    private final String message;

    PushRegistrationCallback(
            AutoPushInitListener parent,
            MocaaListener.InitializeListener listener,
            MocaaResult result,
            boolean maintenance,
            String message)
    {
        this.parent = parent;
        this.listener = listener;
        this.result = result;
        this.maintenance = maintenance;
        this.message = message;
    }

    @Override
    public void onResult(MocaaApiResult apiResult) {

        // A call counts as successful if either isSuccess or server return code 1 holds; only
        // otherwise is the error logged.
        if(apiResult.isSuccess() || apiResult.getServerReturnCode() == 1) {
        }
        else {
            Logger.error(MocaaController.TAG, "Push Auto Registration Error:" + apiResult.getErrorDescription());
        }

        // A registration failure never fails initialization; the caller receives the init result
        // captured by AutoPushInitListener.
        listener.onResult(result, maintenance, message);
    }
}
