/*
 * Requests service information from the BANNER endpoint as a NetworkTask. The body is a JSON
 * object of service code, store type, country, language and client IP. It uses the provider's
 * access token and ServiceInfoCallback for the reply. Once the callback has stored the reply,
 * deliverResult turns it into a MocaaApiResult for the listener. Any exception while building or
 * starting the request is reported as error 100103.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ServiceInfoTask extends NetworkTask
{
    public ServiceInfoTask(Activity activity, MocaaListener.ApiListener listener)
    {
        super(activity, listener, null);
    }

    @Override
    protected void send()
    {
        try
        {
            String endpoint = ApiEndpoints.getUrl(ApiEndpoints.Endpoint.BANNER);
            String requestBody = buildRequestBody();
            HttpURLConnection connection = HttpUtils.openConnection(endpoint, getProvider().getAccessToken());
            // The reply is handled in ServiceInfoCallback, not here. This method returns before
            // the response arrives.
            new HttpRequest().execute(connection, requestBody, new ServiceInfoCallback(this));
        } catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(100103, e));
        }
    }

    private String buildRequestBody() throws JSONException
    {
        // The service code and store type come from the SDK settings. The client IP comes from the
        // device using this task's activity.
        ClientConfig config = MocaaSDK.getSdk().getSettings();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(this.activity);
        String storeType = config.getStoreType();

        JSONObject jsonParams = new JSONObject();
        // Each value goes through JsonStrings.toJsonValue. JSONObject.put with a null value would
        // remove the key rather than store it.
        jsonParams.put("service_code", JsonStrings.toJsonValue(serviceCode));
        jsonParams.put("store_type", JsonStrings.toJsonValue(storeType));
        jsonParams.put("country", JsonStrings.toJsonValue(MocaaDevice.getCountryCode()));
        jsonParams.put("language", JsonStrings.toJsonValue(MocaaDevice.getLanguageCode()));
        // "params" is always sent as an empty string.
        jsonParams.put("params", "");
        jsonParams.put("client_ip", JsonStrings.toJsonValue(clientIp));
        return jsonParams.toString();
    }

    @Override
    protected void deliverResult()
    {
        // The response fields were filled by ServiceInfoCallback before STATUS_CALLBACK was set.
        MocaaApiResult result =
                MocaaApiResult.resultFromHttpResult(responseCode, responseBody, responseException);
        listener.onResult(result);
    }
}
