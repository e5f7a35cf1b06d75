/*
 * Receives the push-registration result for one RegisterDeviceTask: a success with non-empty data
 * stores the data as the task's device token and moves the task to STATUS_NEED_ACCESSTOKEN;
 * anything else reports 100501 to the task's listener if it has one.
 */
package unnamed;

import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class RegisterDeviceListener implements MocaaListener.PushRegistListener {
    final RegisterDeviceTask task;

    RegisterDeviceListener(RegisterDeviceTask task) {
        this.task = task;
    }

    @Override
    public void onResult(MocaaResult result, String resultData) {
        if(result.isSuccess() && !TextUtils.isEmpty(resultData)) {
            task.deviceToken = resultData;
            task.setStatus(NetworkTask.TaskStatus.STATUS_NEED_ACCESSTOKEN);
        } else if(task.listener != null) {
            task.listener.onResult(MocaaApiResult.resultFromErrorCode(100501));
        }
    }
}
