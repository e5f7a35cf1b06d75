/*
 * Routes the HTTP answer of a device registration back into its RegisterDeviceTask. The task's
 * response fields are written only on a 200 with no exception, so the callback step sees only
 * successes.
 */
package unnamed;

import java.net.HttpURLConnection;

class RegisterDeviceResponseCallback implements HttpRequest.ResponseCallback {
    final RegisterDeviceTask task;

    RegisterDeviceResponseCallback(RegisterDeviceTask task) {
        this.task = task;
    }

    /**
     * A 401 clears the token and asks for a new one; any other failure goes to onHttpError.
     */
    @Override
    public void onResult(int responseCode, String responseBody, Exception exception) {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            task.getProvider().clearAccessToken();
            // The token step resends with a fresh token, or fails with 401 once the task has
            // already sent twice.
            task.setStatus(NetworkTask.TaskStatus.STATUS_NEED_ACCESSTOKEN);
        } else if (exception != null || HttpURLConnection.HTTP_OK != responseCode) {
            // A 200 that still carries an exception counts as a failure too.
            task.onHttpError(responseCode, responseBody, exception);
        } else {
            task.httpStatus = responseCode;
            task.responseBody = responseBody;
            task.exception = exception;
            task.setStatus(NetworkTask.TaskStatus.STATUS_CALLBACK);
        }
    }
}
