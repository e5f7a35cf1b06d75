/*
 * Fetches an OAuth2 access token for the provider's email off the main thread and completes the
 * provider's pending login with it. fetchToken calls GoogleAuthUtil.getToken with scope
 * oauth2:profile; any exception is logged and kept in the exception field while the token stays
 * null. onTokenReceived then runs on the main thread, stores the token and calls finishLogin with
 * success, or with 100201 and the exception.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

class GooglePlusTokenTask extends AsyncTask<Void, Void, String> {
    /**
     * Written on the background thread and read in onTokenReceived; AsyncTask runs onPostExecute
     * only after doInBackground returns.
     */
    Exception exception;
    final GooglePlusAuthProvider provider;
    private final Activity activity;

    GooglePlusTokenTask(GooglePlusAuthProvider provider, Activity activity) {
        this.provider = provider;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchToken(params);
    }

    protected void onPostExecute(String token) {
        onTokenReceived(token);
    }

    protected String fetchToken(Void... params) {
    String token = null;

    try {
        token = GoogleAuthUtil.getToken(activity, provider.email, "oauth2:profile");
    } catch (IOException transientEx) {
        Log.e(GooglePlusAuthProvider.logTag, transientEx.toString());
        exception = transientEx;
    } catch (UserRecoverableAuthException e) {
        // A recoverable auth error is treated like any other failure; no recovery screen is
        // started.
        Log.e(GooglePlusAuthProvider.logTag, e.toString());
        exception = e;
    } catch (GoogleAuthException authEx) {
        Log.e(GooglePlusAuthProvider.logTag, authEx.toString());
        exception = authEx;
    } catch (Exception e) {
        Log.e(GooglePlusAuthProvider.logTag, e.getLocalizedMessage());
        exception = e;
    }

    return token;
    }

    protected void onTokenReceived(String token) {
        Logger.debug(GooglePlusAuthProvider.logTag, "Google Plus Access token retrieved");
        // Assigned before the exception check, so a failed fetch leaves accessToken null.
        provider.accessToken = token;

        if(exception == null) {
            provider.finishLogin(true, 0, null);
        } else {
            provider.finishLogin(false, 100201, exception);
        }
    }
}
