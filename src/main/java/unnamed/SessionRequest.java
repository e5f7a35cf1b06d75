/*
 * Reads the whole resource at the url into memory. It then builds an upload body from the base
 * fields, the eu code, the file name and the bytes as single-line Base64.
 */
package unnamed;

import android.app.Activity;
import android.util.Base64;

import com.welbelor.mocaa.result.MocaaListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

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
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reading happens before any JSON is built, so a failed open or read throws straight out
        // of buildBody into send's catch.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, read);
            }
        }
        JSONObject json = super.buildBody();
        json.put("eu_code", JsonStrings.toJsonValue(euCode));
        json.put("file_name", url.substring(url.lastIndexOf('/') + 1));
        json.put("data", Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP));
        return json;
    }
}
