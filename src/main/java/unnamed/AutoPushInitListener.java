/*
 * Wraps the caller's init listener so that device registration runs before the caller hears the
 * outcome, but only when the init request succeeds with result code 1. Any other init result goes
 * straight to the caller.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class AutoPushInitListener implements MocaaListener.InitializeListener
{
    final MocaaController controller;
    private final Activity activity;
    private final MocaaListener.InitializeListener listener;

    AutoPushInitListener(MocaaController controller, Activity activity, MocaaListener.InitializeListener listener) {
        this.controller = controller;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResult(MocaaResult mocaaResult, boolean maintenance, String maintenanceMessage) {
        // Both conditions must hold. On the registration path the caller is notified later by
        // PushRegistrationCallback, with this same init result and maintenance values rather than
        // the registration result.
        if(mocaaResult.isSuccess() && mocaaResult.getResultCode() == 1) {
            controller.startRegisterDeviceTask(activity,  new PushRegistrationCallback(this, listener, mocaaResult, maintenance, maintenanceMessage));
        }
        else {
            listener.onResult(mocaaResult, maintenance, maintenanceMessage);
        }
    }
}
