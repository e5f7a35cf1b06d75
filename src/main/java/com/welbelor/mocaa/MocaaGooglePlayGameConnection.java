/*
 * Drives sign-in and sign-out with the game services through one GoogleApiClient and reports each
 * outcome to one listener. signIn stores the activity and listener, builds the client once and
 * connects. onConnected reads the app, player and person ids and the account name, then runs two
 * background steps in order: requestAccessToken, then requestGameAuthCode, then requestSignInApi,
 * which sends everything to the server and sets a settings flag on success. A connection failure
 * that has a resolution launches it with REQUEST_CODE_RESOLVE_ERR, so the host must forward
 * onActivityResult to resume. Both notifyResultListener overloads clear the stored activity and
 * listener after delivering a result.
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
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;

import unnamed.Logger;
import unnamed.TransactionRequestFactory;

public class MocaaGooglePlayGameConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Server auth code, set by requestGameAuthCode before requestSignInApi reads it.
     */
    String mAuthCode;
    /**
     * Profile access token from requestAccessToken; it is null if that request failed.
     */
    String mPartnerToken;
    /**
     * Account name read in onConnected and used by both token requests.
     */
    String mEmail;
    GoogleApiClient mGoogleApiClient;
    static String TAG = "MocaaGooglePlayGameConnection";
    /**
     * Passed to startResolutionForResult and matched in onActivityResult to recognise the
     * resolution's reply.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 2141;
    /**
     * True while a resolution activity is pending; it stops onConnectionFailed from launching a
     * second one.
     */
    private boolean mResolvingError;

    private MocaaListener.ApiListener mListener;
    private String mAppId;
    private String mPartnerId;
    private String mPlayerId;
    private Activity mActivity;
    /**
     * Embedded in the scope string getAuthCode sends, so the server auth code is issued for this
     * client id.
     */
    String mOAuthClientId;
    public MocaaGooglePlayGameConnection(String oAuthClientId) {
        mOAuthClientId = oAuthClientId;
    }
    /**
     * When services are unavailable this only shows the error dialog; nothing here prevents later
     * calls.
     */
    public void initialize(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            alertGooglePlusService(resultCode, activity);
        }
    }

    /**
     * When no client was ever built this does nothing, so the cached ids and references are left
     * as they are.
     */
    public void release(){
        if(mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
            clearConnectionInfo();
            clearReferenceInfo();
        }
    }

    public boolean isConnected() {
        if(mGoogleApiClient != null) {
            return mGoogleApiClient.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Other request codes are ignored. On RESULT_OK it reconnects unless a connect is already
     * running or done; any other result code reports -1 and ends the attempt.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_RESOLVE_ERR == requestCode) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                notifyResultListener(-1, "Game Service Client can not connect");
            }
        }
    }

    private void alertGooglePlusService(int resultCode, Activity activity) {
        // Request code 0 is passed to the dialog, and cancelling it triggers no action.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        dialog.show();
    }
    /**
     * Runs after every delivered result, so signIn or signOut must be called again before another
     * notification.
     */
    private void clearReferenceInfo(){
        mActivity = null;
        mListener = null;
        mResolvingError = false;
    }
    private void clearConnectionInfo(){
        mAppId = "";
        mPartnerId = "";
        mPartnerToken = "";
        mPlayerId = "";
        mAuthCode = "";
    }
    /**
     * The client is built only once and reused by later signIn calls. The Plus API and profile
     * scope are what allow onConnected to read the current person.
     */
    private void createApiClient(Context activity){
        if(mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity, this, this)
                    .addApi(Games.API, Games.GamesOptions.builder().setRequireGooglePlus(true).build()).addScope(Games.SCOPE_GAMES)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(new Scope("profile"))
                    .build();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution is pending, further failures are ignored. If the resolution intent
        // cannot be sent, the flag is reset and a plain connect is retried; a failure with no
        // resolution reports -1.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    mResolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                notifyResultListener(-1, "Game Service Client can not connect");
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // A null current person is reported as an error instead of starting the token
            // requests.
            if(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person user = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String appId = Games.getAppId(mGoogleApiClient);
                String playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
                String partnerId = user.getId();
                String userEmail = Games.getCurrentAccountName(mGoogleApiClient);

                mAppId = appId;
                mPartnerId = partnerId;
                mPlayerId = playerId;
                mEmail = userEmail;
                // Starts the chain: access token, then auth code, then the server sign-in.
                requestAccessToken(mActivity);
            } else {
                notifyResultListener(-1, "Can not load PeopleApi.getCurrentPerson");
            }
        } catch (Exception e) {
            // Any exception while reading the ids is reported with code 100103 and the exception
            // as data.
            notifyResultListener(100103, e);
        }
    }

    /**
     * Suspension is ignored, so no result is sent to the listener.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void signIn(Activity activity, MocaaListener.ApiListener listener) {
        this.mListener = listener;
        this.mActivity = activity;
        // Resetting the flag keeps an earlier unfinished resolution from suppressing failures on
        // this attempt.
        this.mResolvingError = false;
        createApiClient(activity);
        mGoogleApiClient.connect();
    }

    public void signOut(Activity activity, MocaaListener.ApiListener listener) {
        this.mListener = listener;
        this.mActivity = activity;
        // When connected, this signs out of Games, clears the default account, disconnects, and
        // then tells the server, using the ids still held from sign-in. Otherwise it reports -1
        // without contacting the server.
        if(mGoogleApiClient.isConnected()) {
            Games.signOut(mGoogleApiClient);
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            requestSignOutApi();
        }
        else{
            notifyResultListener(-1, "GoogleApiClient was already disconnected.");
        }
    }
    /**
     * getAuthCode runs off the main thread. Its exception is kept in a field so onPostExecute, on
     * the main thread, can either continue to requestSignInApi or report code 100103.
     */
    final void requestGameAuthCode(){
        AsyncTask<Void, Void, Void> getAuthCodeTask = new AsyncTask<Void, Void, Void>() {
            Exception innerRaisedException;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mAuthCode = getAuthCode();
                } catch (Exception e) {
                    innerRaisedException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(innerRaisedException == null) {
                    requestSignInApi();
                } else {
                    notifyResultListener(100103, innerRaisedException);
                }
            }
        };
        getAuthCodeTask.execute();
    };

    /**
     * UserRecoverableAuthException must be caught before GoogleAuthException because it is a
     * subclass. Each branch only logs and rethrows.
     */
    private String getAuthCode() throws IOException, GoogleAuthException {
        try {
            return GoogleAuthUtil.getToken(mActivity, mEmail, "oauth2:server:client_id:" + mOAuthClientId);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            throw e;
        } catch (UserRecoverableAuthException e) {
            Log.e(TAG, e.toString());
            throw e;
        } catch (GoogleAuthException e) {
            Log.e(TAG, e.toString());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * The "oauth2:profile" token is fetched in the background. onPostExecute stores it, null on
     * failure, before checking for an error.
     */
    private void requestAccessToken(final Activity activity) {
        new AsyncTask<Void, Void, String>() {
            Exception innerRaisedException;

            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                try {
                    token = GoogleAuthUtil.getToken(activity, mEmail, "oauth2:profile");
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (UserRecoverableAuthException e) {
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (GoogleAuthException e) {
                    Log.e(TAG, e.toString());
                    innerRaisedException = e;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    innerRaisedException = e;
                }
                return token;
            }

            @Override
            protected void onPostExecute(String accessToken) {
                Logger.debug(TAG, "Google Plus Access token retrieved");
                mPartnerToken = accessToken;
                if(innerRaisedException == null) {
                    requestGameAuthCode();
                } else {
                    notifyResultListener(100103, innerRaisedException);
                }
            }
        }.execute();

    }


    final void requestSignInApi() {
        // Sends every value gathered during sign-in. Both branches notify the listener, and only
        // success sets the play-game flag in settings.
        MocaaRequest request = TransactionRequestFactory.createPlayGameSignInRequest(mActivity, mAppId, mPartnerId, mPartnerToken, mPlayerId, mAuthCode, new MocaaRequest.Handler() {
            @Override
            public void onFinish(TransactionTask task) {
                MocaaApiResult apiResult = ResultConverter.toApiResult(task.getResult());
                if(apiResult.isSuccess()) {
                    saveLoginToConfig();
                    notifyResultListener(apiResult);
                } else {
                    notifyResultListener(apiResult);
                }
            }
        });
        request.execute();
    }

    private void requestSignOutApi() {
        // Only a successful server reply clears the play-game flag.
        MocaaRequest request = TransactionRequestFactory.createPlayGameSignOutRequest(mActivity, mAppId, mPartnerId, mPlayerId, new MocaaRequest.Handler() {
            @Override
            public void onFinish(TransactionTask task) {
                MocaaApiResult apiResult = ResultConverter.toApiResult(task.getResult());
                if(apiResult.isSuccess()) {
                    removeLoginToConfig();
                    notifyResultListener(apiResult);
                } else {
                    notifyResultListener(apiResult);
                }
            }
        });
        request.execute();
    }

    final void notifyResultListener(int code, Object data){
        // Wraps the code and data through MocaaApiResult.resultFromError.
        MocaaApiResult result = MocaaApiResult.resultFromError(code, data);
        mListener.onResult(result);
        clearReferenceInfo();
    }

    final void notifyResultListener(MocaaApiResult result){
        mListener.onResult(result);
        clearReferenceInfo();
    }

    final void saveLoginToConfig(){
        MocaaSDK.getSdk().getSettings().setUsePlayGameService(true);
    }

    final void removeLoginToConfig(){
        MocaaSDK.getSdk().getSettings().setUsePlayGameService(false);
    }

    /**
     * Null before the first signIn and after release.
     */
    public GoogleApiClient getGoogleApiClient() { return mGoogleApiClient; }
}
