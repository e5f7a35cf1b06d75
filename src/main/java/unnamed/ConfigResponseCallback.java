/*
 * Handles the init request's response. On success the controller parses the per-service
 * configuration into its settings bundle, then this callback stores the popup URLs and reads the
 * maintenance state. The init listener is called once on every path, with an error result when the
 * call fails or the configuration does not parse.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseCallback implements MocaaListener.ApiListener
{
    final MocaaController controller;
    private final MocaaListener.InitializeListener listener;

    ConfigResponseCallback(MocaaController controller, MocaaListener.InitializeListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onResult(MocaaApiResult apiResult) {
        if(apiResult.getResultCode() == 1) {
            JSONException exception = null;
            String maintenanceMessage = null;
            boolean maintenance = false;
            JSONObject data = null;

            // A response whose return_code is not 1 skips all parsing, yet it is still reported as
            // Success, with maintenance false and a null message.
            if(apiResult.getResponse().optInt("return_code") == 1) {
                data = apiResult.getResponse();
                exception = controller.parseConfig(data);
                // Parsing stops at the first section that fails, so sections parsed before it have
                // already been written to the settings bundle.
                if (exception != null) {
                    listener.onResult(MocaaResult.resultFromErrorCode(100104), false, null);
                    return;
                }
                JSONObject urlObject = data.optJSONObject("url");
                // Without a url object the controller keeps its previous URLs, which are all empty
                // strings until a first response supplies them. Missing keys inside the object
                // become empty strings through optString.
                if (urlObject != null) {
                    String noticeUrl = urlObject.optString("notice_url");
                    String eventUrl = urlObject.optString("event_url");
                    String csUrl = urlObject.optString("cs_url");
                    String faqUrl = urlObject.optString("faq_url");
                    String couponUrl = urlObject.optString("coupon_url");
                    controller.urls = new MocaaController.UrlConfig(noticeUrl, eventUrl, csUrl, faqUrl, couponUrl);
                }
                JSONObject maintenanceJson = data.optJSONObject("maintenance");
                if (maintenanceJson != null) {
                    maintenance = maintenanceJson.optBoolean("is_open");
                    maintenanceMessage = maintenanceJson.optString("message");
                }
            }
            listener.onResult(MocaaResult.Success, maintenance, maintenanceMessage);
        }
        else {
            // The failing call's own code and description are passed on, and maintenance is
            // reported as off.
            listener.onResult(MocaaResult.resultFromError(apiResult.getResultCode(), apiResult.getErrorDescription()), false, null);
        }
    }
}
