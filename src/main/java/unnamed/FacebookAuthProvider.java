/*
 * Adapts the Facebook SDK's active Session to the AuthProvider contract, re-reading
 * Session.getActiveSession() in each method instead of keeping a session field. login opens the
 * active session asking for the email permission and hands the listener to FacebookStatusCallback,
 * so the login result is reported from that callback, not here. The host activity's results must
 * be passed to onActivityResult for the SDK login screen to complete. logout and disconnect behave
 * identically, and updateStatus maps the session state onto AuthStatus.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.Settings;
import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 페이스북 인증 Provider
 *
 */
public class FacebookAuthProvider extends AuthProvider {
    /**
     * Read by getUserId and getEmail and cleared by release; this class itself never assigns them,
     * and they are package-private.
     */
    String userId;
    String email;
    ArrayList<String> permissions;

    static String logTag = "WZAuthForFacebook";

    FacebookAuthProvider() {
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        // The SDK is initialized before updateStatus, which queries the active Session.
        Settings.sdkInitialize(activity);
        setAuthType(LoginProviderType.FACEBOOK);
        updateStatus(activity);
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {

        Session session = Session.getActiveSession();
        // The check only logs; openActiveSession below runs whether or not a session already
        // exists.
        if( session != null ) {
            Logger.debug(logTag, "Session is alive.");
        } else {
            Logger.debug(logTag, "Session is null.");
        }

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("email");
        // Passing true lets the SDK show its login UI when no usable token is cached; only
        // FacebookStatusCallback reports to the listener.
        Session.openActiveSession(activity, true, permissions, new FacebookStatusCallback(this,listener,activity));
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Clearing the token information as well as closing makes the following updateStatus
            // see a closed session and set Expired.
            session.closeAndClearTokenInformation();
            updateStatus(activity);
            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            listener.onResult(MocaaAuthResult.resultFromError(100201, "Session Already closed"));
        }
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            updateStatus(activity);
            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            listener.onResult(MocaaAuthResult.resultFromError(100201, "Session Already closed"));
        }
    }

    @Override
    public void updateStatus(Activity activity) {
        Session session = Session.getActiveSession();
        // A session that exists but is neither closed nor opened, such as one still opening,
        // leaves the status unchanged.
        if( session == null) {
            setStatus(AuthStatus.Initialized);
        } else if(session.isClosed()) {
            setStatus(AuthStatus.Expired);
        } else if (session.isOpened()) {
            setStatus(AuthStatus.Authenticated);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        final Session session = Session.getActiveSession();
        // Without an active session the result is dropped.
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canDisconnect() {
        return true;
    }

    @Override
    public void setupParams(JSONObject params) {
        // not implemented.
    }

    @Override
    public String getToken(Context context) {
        final Session session = Session.getActiveSession();
        if (session != null) {
            return session.getAccessToken();
        }
        // No session yields an empty string rather than null.
        return "";
    }

    @Override
    public String getUserId() {
        return this.userId;
    }

    @Override
    public String getEmail() {
        return this.email;
    }
    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_FACEBOOK;
    }

    @Override
    public void release() {
        this.userId = null;
        this.email = null;
        this.permissions = null;
        super.release();
    }

    /**
     * Sends GET /me/ids_for_business asynchronously with no parameters; the response goes to
     * FacebookBusinessIdsCallback along with this provider, the activity and the login listener.
     */
    final void fetchBusinessIds(Activity activity, Session session, MocaaListener.LoginResultListener listener) {
        new Request(session, "/me/ids_for_business",
                null,
                HttpMethod.GET,
                new FacebookBusinessIdsCallback(this, activity, listener)
        ).executeAsync();
    }
}
