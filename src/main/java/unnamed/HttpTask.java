/*
 * Runs one HttpRequest as an AsyncTask. doInBackground logs the request, writes the encoded body,
 * reads the status and every response line, and decodes the joined text. onPostExecute logs the
 * result, stores it as responseBody and fires the request's callback. Any failure stores the
 * exception and leaves the body null.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

class HttpTask extends AsyncTask<Void, Void, String> {
	final HttpRequest request;	
	private final String body;
	private final HttpURLConnection connection;
	
	HttpTask(HttpRequest request, HttpURLConnection connection, String body) {
		this.request = request;
		this.connection = connection;
		this.body = body;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return this.readResponse(params);		
	}
	
	@Override
	protected void onPostExecute(String result) {
		this.handleResult(result);
	}
	
	protected String readResponse(Void... params) {
		DataOutputStream wr = null;
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String result = null;

		try {
			this.request.logRequest(this.connection, this.body);
			
			wr = new DataOutputStream(this.connection.getOutputStream());
	
			byte[] sendData = this.request.encryptBody(this.body);
	
			wr.write(sendData);
			wr.flush();
	
			this.request.responseCode = connection.getResponseCode();
			in = connection.getInputStream();
			isr = new InputStreamReader(in);
			br = new BufferedReader(isr);
	
			StringBuilder builder = new StringBuilder();
			String line = null;
	
			// readLine drops line breaks, so a multi-line response is joined without separators
			// before decoding.
			while ((line = br.readLine()) != null)
				builder.append(line);
	
			result = builder.toString();
	
			result = this.request.decryptBody(result);

			wr.close();
			in.close();
			isr.close();
			br.close();
		} catch (Exception ex) {
			// Tries to record the status code even on failure, for example an error status whose
			// input stream throws. A second failure here is ignored.
			this.request.exception = ex;
			try {
				this.request.responseCode = connection.getResponseCode();
			} catch (Exception ignoreEx) {
			}
		}
	
		return result;		
	}
	
	protected void handleResult(String result) {
		this.request.logResponse(result);
		
		this.request.responseBody = result;		
		this.request.notifyCallback();
	}
}
