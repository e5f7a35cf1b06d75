// Stand-in for the Facebook SDK's Session: Facebook sign-in. The user is the Facebook account the
// device holds (AccountManager type "com.facebook.auth.login"); with none the login fails as the
// service does. The access token is derived from that account.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    String accountName;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
        final Exception error;
        if (accounts.length == 0) {
            session.state = SessionState.CLOSED_LOGIN_FAILED;
            error = new Exception(allowLoginUI ? "Log in attempt failed: no Facebook account" : "No Facebook account");
        } else {
            session.accountName = accounts[0].name;
            session.accessToken = UUID.nameUUIDFromBytes(("fb-token:" + session.accountName).getBytes()).toString();
            session.state = SessionState.OPENED;
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.call(session, session.state, error);
            }
        });
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The stand-in signs in without a login screen, so no result belongs to it.
        return false;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }
}
