/*
 * Turns the banner list response into MocaaBannerInfo objects, orders them by descending priority
 * and hands them to the controller, which opens the banner popup. When there is nothing to show,
 * the popup listener's onClosed is called instead, so the caller still gets an ending signal. That
 * happens when the call's result code is not 1, or when total_count is zero or missing.
 */
package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BannerListCallback
        implements MocaaListener.ApiListener
{
    final MocaaController controller;
    private final Activity activity;
    private final MocaaListener.PopupListener listener;

    BannerListCallback(MocaaController controller,  Activity activity, MocaaListener.PopupListener listener) {
        this.controller = controller;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResult(MocaaApiResult apiResult) {
        if(apiResult.getResultCode() == 1) {
            JSONObject response = apiResult.getResponse();
            // optInt yields 0 when total_count is absent or not a number, so such a response takes
            // the onClosed branch.
            if(response.optInt("total_count") > 0) {
                JSONArray array = response.optJSONArray("items");
                List<MocaaBannerInfo> infoList = new ArrayList<>();

                for(int i=0;i < array.length(); ++i) {
                    JSONObject object = array.optJSONObject(i);

                    // Entries that are not JSON objects are skipped. The list may therefore be
                    // shorter than the array, and can even end up empty while total_count is
                    // positive.
                    if(object != null) {
                        int bannerId = object.optInt("banner_id");
                        String bannerCode = object.optString("banner_code");
                        String bannerType = object.optString("banner_type");
                        String bannerName = object.optString("banner_name");
                        String content = object.optString("content");
                        String link = object.optString("link");
                        boolean closeCheckBox = object.optBoolean("is_close_checkbox");
                        int priority = object.optInt("priority");
                        // Both dates take the moment this response is parsed; no date is read from
                        // the entry.
                        Date startDate = new Date();
                        Date endDate = new Date();
                        MocaaBannerInfo info = new MocaaBannerInfo(bannerId, bannerCode, bannerType, bannerName, content, link, startDate, endDate,
                                closeCheckBox,priority);
                        infoList.add(info);
                    }
                }
                // Highest priority comes first, e.g. priorities 1, 5, 3 sort to 5, 3, 1.
                // Collections.sort is stable, so equal priorities keep their array order.
                Collections.sort(infoList, new BannerPriorityComparator(this));

                controller.openBannerPopup(activity, infoList, listener);
            }
            else {
                listener.onClosed();
            }
        }
        else {
            listener.onClosed();
        }
    }
}
