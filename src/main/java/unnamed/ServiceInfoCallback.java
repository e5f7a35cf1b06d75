/*
 * Receives the HTTP reply for a ServiceInfoTask and moves the task to its next status. On 401 it
 * drops the provider's access token and marks the task as needing a new token. On any other reply
 * it stores the code, body and exception on the task for deliverResult.
 */
package unnamed;

import java.net.HttpURLConnection;

class ServiceInfoCallback implements HttpRequest.ResponseCallback {
	final ServiceInfoTask task;

	ServiceInfoCallback(ServiceInfoTask task) {
		this.task = task;
	}

    @Override
    public void onResult(int responseCode, String responseBody, Exception exception) {
        if(HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
            // The token is cleared before the status changes, so that whatever reacts to
            // STATUS_NEED_ACCESSTOKEN does not reuse the rejected token.
            task.getProvider().clearAccessToken();
            task.setStatus(NetworkTask.TaskStatus.STATUS_NEED_ACCESSTOKEN);
            return;
        }

        // The fields are set before setStatus. That way they are already filled when the status
        // moves to STATUS_CALLBACK.
        task.responseCode = responseCode;
        task.responseBody = responseBody;
        task.responseException = exception;
        task.setStatus(NetworkTask.TaskStatus.STATUS_CALLBACK);		

    }
}
