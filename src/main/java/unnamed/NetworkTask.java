package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaRequest;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.TransactionTask;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Runs one platform request: the first step (prepare), then the platform access token from
 * SessionManager, then the send, then delivery. A 401 answer clears the token and the request is
 * sent once more with a new one; a second 401 goes to onHttpError. The default send posts
 * buildBody to the endpoint and the default delivery hands the result to the listener.
 */
public abstract class NetworkTask implements HttpRequest.ResponseCallback, MocaaRequest, TransactionTask {
    public enum TaskStatus {
        STATUS_PREPARE,
        STATUS_NEED_ACCESSTOKEN,
        STATUS_SEND,
        STATUS_CALLBACK
    }

    final Activity activity;
    final MocaaListener.ApiListener listener;
    private final ApiEndpoints.Endpoint endpoint;
    int responseCode;
    String responseBody;
    Exception responseException;
    private MocaaApiResult result;
    private int sendCount;

    NetworkTask(Activity activity, MocaaListener.ApiListener listener, ApiEndpoints.Endpoint endpoint) {
        this.activity = activity;
        this.listener = listener;
        this.endpoint = endpoint;
    }

    @Override
    public void execute() {
        setStatus(TaskStatus.STATUS_PREPARE);
    }

    void setStatus(TaskStatus status) {
        switch (status) {
            case STATUS_PREPARE:
                prepare();
                break;
            case STATUS_NEED_ACCESSTOKEN:
                if (sendCount > 1) {
                    onHttpError(HttpURLConnection.HTTP_UNAUTHORIZED, null, null);
                } else {
                    getProvider().requestAccessToken(this);
                }
                break;
            case STATUS_SEND:
                sendCount++;
                send();
                break;
            case STATUS_CALLBACK:
                deliverResult();
                break;
        }
    }

    SessionManager getProvider() {
        return MocaaSDK.getSdk().getSession();
    }

    protected void prepare() {
        setStatus(TaskStatus.STATUS_NEED_ACCESSTOKEN);
    }

    protected void send() {
        try {
            HttpURLConnection connection = HttpUtils.openConnection(ApiEndpoints.getUrl(endpoint), getProvider().getAccessToken());
            new HttpRequest().execute(connection, buildBody().toString(), this);
        } catch (Exception e) {
            finish(MocaaApiResult.resultFromError(100103, e));
        }
    }

    /**
     * The service and device every request names; subclasses add their own fields.
     */
    JSONObject buildBody() throws Exception {
        ClientConfig config = MocaaSDK.getSdk().getSettings();
        JSONObject json = new JSONObject();
        json.put("service_code", JsonStrings.toJsonValue(config.getServiceCode()));
        json.put("store_type", JsonStrings.toJsonValue(config.getStoreType()));
        json.put("uuid", JsonStrings.toJsonValue(MocaaDevice.getCachedUUID()));
        json.put("game_account_no", MocaaSDK.getSdk().getGameAccountNo());
        return json;
    }

    @Override
    public void onResult(int statusCode, String rawData, Exception e) {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
            getProvider().clearAccessToken();
            setStatus(TaskStatus.STATUS_NEED_ACCESSTOKEN);
            return;
        }
        responseCode = statusCode;
        responseBody = rawData;
        responseException = e;
        setStatus(TaskStatus.STATUS_CALLBACK);
    }

    protected void deliverResult() {
        finish(MocaaApiResult.resultFromHttpResult(responseCode, responseBody, responseException));
    }

    /**
     * Called when no access token could be had or the second send was refused.
     */
    protected void onHttpError(int status, String body, Exception exception) {
        finish(MocaaApiResult.resultFromHttpResult(status, body, exception));
    }

    void finish(MocaaApiResult result) {
        this.result = result;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public MocaaApiResult getResult() {
        return result;
    }
}
