/*
 * Middle step of the Facebook login: it stores the /me user on the provider reached through the
 * status callback, then starts the business-ids request, which ends the login.
 */
package unnamed;

import android.app.Activity;

import com.facebook.GraphUser;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Takes the user id and email from /me, then asks for the business ids.
 */
class FacebookMeRequestCallback implements Request.GraphUserCallback {
    final FacebookStatusCallback statusCallback;
    private final Activity activity;
    private final Session session;
    private final MocaaListener.LoginResultListener listener;

    FacebookMeRequestCallback(FacebookStatusCallback statusCallback, Activity activity, Session session,
            MocaaListener.LoginResultListener listener) {
        this.statusCallback = statusCallback;
        this.activity = activity;
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        // No user means /me failed; the listener gets 100203 with the response's error and null
        // ids, and the chain stops.
        if (user == null) {
            listener.onResult(MocaaAuthResult.resultFromError(100203, response.getError()), null, null);
            return;
        }
        FacebookAuthProvider provider = statusCallback.provider;
        provider.userId = user.getId();
        provider.email = (String) user.getProperty("email");
        // The listener is passed on, so the final result comes from FacebookBusinessIdsCallback
        // and not from here.
        provider.fetchBusinessIds(activity, session, listener);
    }
}
