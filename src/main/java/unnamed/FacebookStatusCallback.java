/*
 * Handles Facebook session state changes for a single login request. An opened session starts an
 * asynchronous /me request whose callback receives this callback, the activity, the session and
 * the listener. A failed transition carrying an exception logs it and reports error 100201 with
 * null user id and email.
 */
package unnamed;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

class FacebookStatusCallback implements Session.StatusCallback {
    final FacebookAuthProvider provider;
    private final MocaaListener.LoginResultListener loginListener;
    private final Activity activity;


    FacebookStatusCallback(FacebookAuthProvider provider,
            MocaaListener.LoginResultListener loginListener,
            Activity activity) {
        this.provider = provider;
        this.loginListener  = loginListener;
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        // Each call with an opened session, including repeated ones, sends another /me request; a
        // state neither opened nor carrying an exception reports nothing.
        if( session.isOpened() ) {
            Request.newMeRequest(session, new FacebookMeRequestCallback(this, activity, session, loginListener)).executeAsync();
        } else if(exception != null){
            Logger.logException(FacebookAuthProvider.logTag, exception.getLocalizedMessage());
            loginListener.onResult(MocaaAuthResult.resultFromError(100201, exception),null,null);
        }
    }
}
