/*
 * Signs a user in with Google Plus through a Play services GoogleApiClient, then fetches an OAuth
 * access token on a background thread and reports the outcome to the one pending login listener.
 * login stores the calling activity and listener, builds the client once and connects. onConnected
 * reads the person id and account name and starts requestAccessToken, whose onPostExecute calls
 * notifyLoginListener. A connection failure that has a resolution launches a resolution activity
 * whose answer comes back through onActivityResult under REQUEST_CODE_RESOLVE_ERR, so the host
 * must forward that call. logout and disconnect act only on a connected client and otherwise
 * report error 100201.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;

import unnamed.AuthProvider;
import unnamed.Logger;

public class AuthForGooglePlus extends AuthProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    static String TAG = "WZAuthForGooglePlus";
    /**
     * Request code passed to startResolutionForResult; onActivityResult ignores every other code.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9120;

    /**
     * Built lazily by login, reused by later logins, and dropped to null by release.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by login and cleared by clearLoginHandlderInfo after each report; onConnectionFailed and
     * getProfileInformation read it.
     */
    private Activity mLastAccessActivity;
    private MocaaListener.LoginResultListener mLastLoginRequestListener;
    /**
     * Filled by getProfileInformation and cleared by clearUserInfo on logout, disconnect and
     * release.
     */
    private String mUserId;
    String mEmail;
    /**
     * Overwritten in onPostExecute with the fetched token, which is null when the token request
     * threw.
     */
    String mAccessToken = "";
    /**
     * True while a resolution activity is open, so further failure callbacks do not start a second
     * one; reset in onActivityResult or when launching the resolution throws.
     */
    private boolean mResolvingError;

    /**
     * Records whether Play services answered SUCCESS during initialize.
     */
    private boolean mAvailableGoogleService = false;

    public AuthForGooglePlus(){
        super();
        setAuthType(LoginProviderType.GOOGLE_PLUS);
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        mAvailableGoogleService = ConnectionResult.SUCCESS == errorCode;
        // Any code other than SUCCESS shows the Play services error dialog before the status is
        // set.
        if(errorCode != ConnectionResult.SUCCESS)
            alertGooglePlusService(errorCode, activity);

        updateStatus(activity);
    }

    private void alertGooglePlusService(int errorCode, Activity activity) {
        // Request code 0 is passed to the dialog; cancelling it reports failure only when a login
        // is pending, because notifyLoginListener throws when no listener is stored.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mLastLoginRequestListener != null)
                    notifyLoginListener(false, 100202, null);
            }
        });

        dialog.show();
    }

    final void clearUserInfo() {
        mUserId = null;
        mEmail = null;
    }

    private void clearLoginHandlderInfo() {
        mLastAccessActivity = null;
        mLastLoginRequestListener = null;
    }

    @Override
    public void release() {
        super.release();
        // User info is cleared only when a client existed; the client is disconnected first if
        // still connected.
        if(mGoogleApiClient != null) {
            if(mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
            clearUserInfo();
        }
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {
        // Drops any earlier pending activity and listener before the new ones are stored.
        clearLoginHandlderInfo();
        if(mGoogleApiClient == null) {
            // Both the plain profile scope and the Plus profile scope are requested; this class
            // registers itself for connection and failure callbacks.
            Scope scopeProfile = new Scope("profile");
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Plus.API)
                    .addScope(scopeProfile)
                    .addScope(Plus.SCOPE_PLUS_PROFILE).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        mLastAccessActivity  = activity;
        mLastLoginRequestListener = listener;
        // The result arrives later, through onConnected on success or onConnectionFailed on
        // failure. A client still connected from an earlier login gets no new onConnected.
        if (mGoogleApiClient.isConnected())
            onConnected(null);
        else
            mGoogleApiClient.connect();
    }

    @Override
    public void updateStatus(Activity activity) {
        // Authenticated only while a client exists and is connected; every other case is
        // Initialized.
        if (mGoogleApiClient != null){
            if(mGoogleApiClient.isConnected())
                setStatus(AuthStatus.Authenticated);
            else
                setStatus(AuthStatus.Initialized);
        } else {
            setStatus(AuthStatus.Initialized);
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // The default account is cleared before disconnecting, so the next connect asks which
            // account to use.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            clearUserInfo();
            updateStatus(activity);
            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            // Without a connected client there is nothing to sign out of, so error 100201 is
            // returned at once.
            listener.onResult(MocaaAuthResult.resultFromErrorCode(100201));
        }
    }


    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

            // revoke
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status result) {
                            // Runs after the revoke request completes; user info and status are
                            // reset there, and the listener is answered asynchronously.
                            clearUserInfo();
                            updateStatus(activity);
                            listener.onResult(MocaaAuthResult.resultFromSuccess());
                        }
                    }
            );
        } else {
            listener.onResult(MocaaAuthResult.resultFromErrorCode(100201));
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if(REQUEST_CODE_RESOLVE_ERR == requestCode) {
            mResolvingError = false;
            if(resultCode == Activity.RESULT_OK) {
                // Connects only when the client is neither connecting nor connected, avoiding a
                // duplicate connect.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                // Any result other than RESULT_OK, such as the user backing out, fails the pending
                // login with 100202.
                notifyLoginListener(false, 100202, null);
            }

        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {


        // Failures that arrive while a resolution is already open are ignored.
        if(!mResolvingError) {
            if(result.hasResolution()) {
                try {
                    mResolvingError = true;
                    // Uses the activity stored by login; the user's answer returns through
                    // onActivityResult.
                    result.startResolutionForResult(mLastAccessActivity, REQUEST_CODE_RESOLVE_ERR);
                } catch(IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // No resolution exists, so the login fails with 100201 and a message such as
                // "ErrorCode:7" holding the ConnectionResult code.
                notifyLoginListener(false, 100201, String.format("ErrorCode:%d", result.getErrorCode()));
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Also called directly from login with a null bundle when already connected; the bundle is
        // not read.
        updateStatus(mLastAccessActivity);
        getProfileInformation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    final void notifyLoginListener(boolean success, int privateResultCode, Object error) {
        // Throws when no login is pending, so every caller must run between a login call and the
        // report that clears it.
        if(mLastLoginRequestListener == null)
            throw new RuntimeException("WZAuthForGooglePlus:Login Handler is null");

        if(success)
            mLastLoginRequestListener.onResult(MocaaAuthResult.resultFromSuccess(), mUserId, mEmail);
        else
            mLastLoginRequestListener.onResult(MocaaAuthResult.resultFromError(privateResultCode, error), null, null);

        // After this a new login is needed before another report can be made.
        clearLoginHandlderInfo();
    }

    private void getProfileInformation() {
        try {
            // When no current person is returned, nothing is reported and the listener stays
            // stored.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                mUserId = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getId();
                mEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
                requestAccessToken(mLastAccessActivity);
            }
        } catch(Exception e) {
            // Any exception while reading the profile fails the login with 100203.
            notifyLoginListener(false, 100203, e);
        }
    }

    @Override
    public String getUserId() {
        return mUserId;
    }


    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_GOOGLEPLUS;
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {
        // Rereading the profile also starts a fresh token request, and success is reported at once
        // without waiting for it.
        getProfileInformation();
        notifyLoginListener(true, 0, null);
    }

    private void requestAccessToken(final Activity activity) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Carries an exception from the worker thread to onPostExecute on the main thread.
            Exception innerRaisedException;

            @Override
            protected String doInBackground(Void... params) {
                String accessToken = null;
                try {
                    String scopes = "oauth2:profile";
                    // getToken performs network work, so it runs in doInBackground; it uses the
                    // account name saved by getProfileInformation.
                    accessToken = GoogleAuthUtil.getToken(activity, mEmail, scopes);
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (UserRecoverableAuthException e) {
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (GoogleAuthException e) {
                    // Some other type of unrecoverable exception has occurred.
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    innerRaisedException = e;
                }

                // Null whenever one of the catch blocks ran.
                return accessToken;
            }

            @Override
            protected void onPostExecute(String result) {

                Logger.debug(TAG, "Google Plus Access token retrieved");
                mAccessToken = result;
                // The exception, not the token value, decides between success and failure 100201.
                if (innerRaisedException == null) {
                    notifyLoginListener(true, 0, null);
                } else {
                    notifyLoginListener(false, 100201, innerRaisedException);
                }
            }
        };

        task.execute();
    }

    @Override
    public String getToken(Context context) {
        // Returns the token last stored by onPostExecute.
        return mAccessToken;
    }
}
