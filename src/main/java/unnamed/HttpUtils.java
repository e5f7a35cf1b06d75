package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the connections HttpRequest sends its body through.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private HttpUtils() {
    }

    /**
     * A POST of a body, with the bearer token when one is given.
     */
    public static HttpURLConnection openConnection(String url, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (!TextUtils.isEmpty(accessToken)) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        return connection;
    }

    public static HttpsURLConnection openConnection(String url) throws IOException {
        return (HttpsURLConnection) openConnection(url, null);
    }

    /**
     * The GET form, for user info with the bearer token.
     */
    public static HttpURLConnection openAuthorizedConnection(String url, String accessToken) throws IOException {
        HttpURLConnection connection = openConnection(url, accessToken);
        connection.setRequestMethod("GET");
        return connection;
    }

    public static String encodeForm(Map<String, String> params) {
        return UrlUtils.buildQuery(params);
    }
}
