/*
 * Holds one HTTP exchange. execute stores the callback and starts an HttpTask, which writes the
 * body and fills responseCode, responseBody and exception before calling notifyCallback. Bodies
 * pass through CodecUtil encryption and decryption unless ignoreEncryption is set. The log helpers
 * print the URL, the method, each request property and the raw payload through Logger.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpRequest {
	static final boolean DEBUG = true;

	private static final String TAG = "WZRequest";
	
	/**
	 * HttpTask writes these fields, so they are package-private to let the task set them directly.
	 */
	int responseCode;
	String responseBody;
	Exception exception;
	
	private ResponseCallback callback;
	
	public interface ResponseCallback {		
		void onResult(int statusCode, String rawData, Exception e);
	}
	
	private boolean ignoreEncryption = false;
	
	// When set, request and response bodies are sent and read as plain text.
	public boolean isIgnoreEncryption() {
		return ignoreEncryption;
	}
	
	public void setIgnoreEncryption(boolean value) {
		this.ignoreEncryption = value;
	}
	
	final void logRequest(HttpURLConnection con, String json) {
		Logger.debug(TAG, "Server Address:" + con.getURL().toString());
		Logger.debug(TAG, "HttpMethod:" + con.getRequestMethod());

		Map<String, List<String>> props = con.getRequestProperties();
		Set<String> keys = props.keySet();

		for (String key : keys) {
			List<String> values = props.get(key);
			// Each value is followed by a comma and a space, including the last one.
			StringBuilder sb = new StringBuilder();
			for (String value : values) {
				sb.append(value + ", ");
			}

			Logger.debug(TAG, "HttpProperty[" + key + "] = " + sb.toString());

		}

		Logger.debug(TAG, ">>> Send Data");
		Logger.debug(TAG, json);
		Logger.debug(TAG, "<<< Send Data");
	}

	void logResponse(String result) {
		Logger.debug(TAG, ">>> Received Data");
		if (result != null)
			Logger.debug(TAG, result);
		else
			Logger.debug(TAG, "<null>");

		Logger.debug(TAG, "<<< Received Data");
	}
	
	/**
	 * Encodes the result as UTF-8 and rethrows the checked encoding exception as an unchecked one.
	 */
	final byte[] encryptBody(String body) {
		byte[] sendData;
		
		try {
			if (isIgnoreEncryption()) {
				Logger.debug(TAG, "Ignored Body Encrypt");
				sendData = body.getBytes("utf-8");
			} else {
				Logger.debug(TAG, "Encrypt HttpBody");
				sendData = CodecUtil.encrypt(body).getBytes("utf-8");
			}
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		
		return sendData;
	}
	
	final String decryptBody(String data) {
		String decryptData;
		
		if(isIgnoreEncryption()) {
			Logger.debug(TAG, "Ignored Body Decrypt");
			decryptData = data;			
		}
		else {
			Logger.debug(TAG, "Decrypt HttpBody");
			decryptData = CodecUtil.decrypt(data);
		} 
		
		return decryptData;		
	}
	
	/**
	 * Only errors raised while starting the task are caught here. They are stored in exception,
	 * but the callback is not called for them.
	 */
	public void execute(HttpURLConnection con, String body, ResponseCallback callback) {		
		this.callback = callback;
		
		try {
			new HttpTask(this, con, body).execute();
		} catch (Exception ex) {
			this.exception = ex;
		}
	}
	
	/**
	 * Throws NullPointerException if execute has not set a callback.
	 */
	final void notifyCallback() {
		this.callback.onResult(this.responseCode, this.responseBody, this.exception);
	}
}
