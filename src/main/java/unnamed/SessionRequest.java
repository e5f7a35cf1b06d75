package unnamed;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Uploads the file that the url names (file: or http(s):), with the eu code. A file that cannot
 * be read reports 100103.
 */
class SessionRequest extends NetworkTask {
    private final String url;
    private final String euCode;

    SessionRequest(Activity activity, String url, String euCode, MocaaListener.ApiListener listener) {
        super(activity, listener, ApiEndpoints.Endpoint.UPLOAD);
        this.url = url;
        this.euCode = euCode;
    }

    @Override
    JSONObject buildBody() throws Exception {
        byte[] data;
        try (InputStream in = new URL(url).openStream()) {
            data = in.readAllBytes();
        }
        JSONObject json = super.buildBody();
        json.put("eu_code", JsonStrings.toJsonValue(euCode));
        json.put("file_name", url.substring(url.lastIndexOf('/') + 1));
        json.put("data", Base64.getEncoder().encodeToString(data));
        return json;
    }
}
