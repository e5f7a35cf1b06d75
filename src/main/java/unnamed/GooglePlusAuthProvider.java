/*
 * Signs a user in with Google through one GoogleApiClient carrying the sign-in and Plus APIs.
 * login builds the client once, stores the activity and listener and connects; onConnectionFailed
 * may open a resolution screen, onConnected launches the sign-in screen, and onActivityResult
 * routes both screens' results. After a completed sign-in, fetchProfile reads the Plus person id
 * and account name and starts GooglePlusTokenTask, which stores the token and calls finishLogin. A
 * non-null listener marks a pending login, and finishLogin reports it once and clears listener and
 * activity. onStart and onStop connect and disconnect the client along with the host activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class GooglePlusAuthProvider extends AuthProvider implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {
    static String logTag = "WZAuthForGooglePlus";

  private boolean playServicesAvailable = false;
  /**
   * Both request codes tag the two screens this class starts, so onActivityResult can tell their
   * results apart; the host activity must forward results carrying these codes.
   */
  private static final int REQUEST_CODE_RESOLUTION = 9620;
  private static final int REQUEST_CODE_SIGN_IN = 2920;
  /**
   * True while a resolution screen is open; set in onConnectionFailed and reset in
   * onActivityResult or when sending the resolution intent fails.
   */
  private boolean isResolving;
  private String userId;
  String email;
  /**
   * Starts empty and is overwritten by GooglePlusTokenTask, with null when the token fetch failed.
   */
  String accessToken = "";
  /**
   * Built on the first login and reused by later ones; release disconnects and drops it.
   */
  private GoogleApiClient apiClient;
  /**
   * Package-private and non-null only while a login is pending; finishLogin throws if it is null.
   */
  MocaaListener.LoginResultListener listener;
  private Activity activity;

  public GooglePlusAuthProvider()
  {
    setAuthType(LoginProviderType.GOOGLE_PLUS);
  }

  public void initialize(Activity activity)
  {
    super.initialize(activity);

    int playServicesError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    playServicesAvailable = (ConnectionResult.SUCCESS == playServicesError);
    if (playServicesError != ConnectionResult.SUCCESS) {
      // initialize continues after the dialog, so the status is still set even without Play
      // services.
      showErrorDialog(playServicesError,activity);
    }

    updateStatus(activity);
  }

  private void showErrorDialog(int errorCode, Activity activity)
  {
    // The listener is passed as the dialog's cancel listener, with request code 0.
    GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 0, new PlayServicesErrorDialogListener(this)).show();
  }

  final void clearUserInfo() {
    userId = null;
    email = null;
  }

  private void clearCallbacks() {
    this.listener = null;
    this.activity = null;
  }

  /**
   * User info is cleared only when a client existed; accessToken, listener and activity are left
   * untouched.
   */
  public void release() {
    super.release();

    if (apiClient != null) {
      if (apiClient.isConnected()) {
        apiClient.disconnect();
      }
      apiClient = null;
      clearUserInfo();
    }
  }

  public void login(Activity activity, MocaaListener.LoginResultListener listener) {
    // A previous pending login is dropped without ever being reported to its listener.
    clearCallbacks();

    if (apiClient == null) {
      // Email is requested on top of the default sign-in options.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .build();

      this.apiClient = new GoogleApiClient.Builder(activity)
        .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
        .addApi(Plus.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).build();
    }

    this.activity = activity;
    this.listener = listener;

    // The outcome arrives at onConnected or onConnectionFailed, not here.
    this.apiClient.connect();
  }

  /**
   * Status reflects only whether the client is connected; the activity argument is ignored.
   */
  public void updateStatus(Activity activity) {
    if (apiClient != null) {
      if (apiClient.isConnected()) {
        setStatus(AuthProvider.AuthStatus.Authenticated);
      } else {
        setStatus(AuthProvider.AuthStatus.Initialized);
      }
    } else {
      setStatus(AuthProvider.AuthStatus.Initialized);
    }
  }

  public void logout(Activity activity, MocaaListener.LogoutResultListener listener)
  {
    if (apiClient != null && apiClient.isConnected()) {
      // clearDefaultAccount runs while the client is still connected, before disconnect.
      Plus.AccountApi.clearDefaultAccount(apiClient);
      apiClient.disconnect();
      clearUserInfo();
      updateStatus(activity);
      listener.onResult(MocaaAuthResult.resultFromSuccess());
    } else {
      // Without a connected client, logout fails with 100201 and no message.
      listener.onResult(MocaaAuthResult.resultFromErrorCode(100201));
    }
  }

  public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener)
  {
    if (this.apiClient != null && this.apiClient.isConnected()) {
      Plus.AccountApi.clearDefaultAccount(apiClient);
      // Revocation is asynchronous: GoogleRevokeAccessCallback reports to the listener, and this
      // method neither updates the status nor clears user info itself.
      Plus.AccountApi.revokeAccessAndDisconnect(apiClient)
        .setResultCallback(new GoogleRevokeAccessCallback(this, activity, listener));
    } else {
      listener.onResult(MocaaAuthResult.resultFromErrorCode(100201));
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    super.onActivityResult(activity, requestCode, resultCode, data);
    // isResolving is reset so a later connection failure can start a new resolution.
    // The client reconnects only if it is not already connecting or connected.
    // Any other result fails the login with 100202. A completed sign-in screen (2920) fetches the
    // profile; a cancelled one fails the login with 100202 too.
    if (REQUEST_CODE_RESOLUTION == requestCode) {
      this.isResolving = false;
      if (resultCode == Activity.RESULT_OK) {
        // A successful resolution reconnects, so onConnected then opens the sign-in screen.
        if ((!this.apiClient.isConnecting()) && (!this.apiClient.isConnected()))
          this.apiClient.connect();
      }
      else
        finishLogin(false,100202, null);
    } else if (REQUEST_CODE_SIGN_IN == requestCode) {
      if (resultCode == Activity.RESULT_OK)
        fetchProfile();
      else
        finishLogin(false,100202, null);
    }
  }

  public void onStart(Activity activity)
  {
    super.onStart(activity);
    if (this.apiClient != null)
      this.apiClient.connect();
  }

  public void onStop(Activity activity)
  {
    super.onStop(activity);
    if (this.apiClient != null)
      this.apiClient.disconnect();
  }

  public void onConnectionFailed(ConnectionResult result)
  {
    // isResolving stops a second resolution screen from opening while one is shown. If the
    // resolution intent cannot be sent, the client just retries connecting. A failure with no
    // login pending (an onStart reconnect) is not reported.
    if (!this.isResolving && this.listener != null) {
      if (result.hasResolution()) {
        try {
          this.isResolving = true;
          result.startResolutionForResult(this.activity, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
          this.isResolving = false;
          this.apiClient.connect();
        }
      } else {
        // An unresolvable failure reports 100201 with a message built from the connection error
        // code, for example ErrorCode:7 when getErrorCode returns 7.
        finishLogin(false,100201, String.format("ErrorCode:%d", result.getErrorCode()));
      }
    }
  }

  /**
   * Launches the sign-in screen from the activity stored by login; a connection with no login
   * pending (an onStart reconnect) only updates the status.
   */
  public void onConnected(Bundle connectionHint)
  {
    // updateStatus ignores its argument, so passing a null activity is allowed here.
    updateStatus(this.activity);
    if (this.activity == null)
      return;
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
    activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
  }

  /**
   * Suspension is not handled: the status and any pending login stay as they are.
   */
  public void onConnectionSuspended(int cause)
  {
  }

  @Override
  public void onResult(People.LoadPeopleResult people)
  {
    // fetchProfile runs first so that success is reported with the user id and email it set
    // synchronously.
    fetchProfile();
    finishLogin(true, 0, null);
  }

  /**
   * Reports the pending login once: success passes userId and email, failure passes the code and
   * error with nulls, and clearCallbacks then ends the login, so a second call throws.
   */
  final void finishLogin(boolean success, int errorCode, Object error) {
    if (this.listener == null) {
      throw new RuntimeException("WZAuthForGooglePlus:Login Handler is null");
    }

    if(success) {
        listener.onResult(MocaaAuthResult.resultFromSuccess(), userId, email);
    } else {
        listener.onResult(MocaaAuthResult.resultFromError(errorCode,error), null, null);
    }

    clearCallbacks();
  }

  private void fetchProfile()
  {
    try
    {
      // With no current person, neither the token task nor finishLogin runs here.
      if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
        this.userId = Plus.PeopleApi.getCurrentPerson(apiClient).getId();
        this.email = Plus.AccountApi.getAccountName(apiClient);
        // The login is finished later by GooglePlusTokenTask, when it completes.
        fetchAccessToken(this.activity);
      }
    } catch (Exception e) {
      // Any exception from the Plus calls or from starting the task fails the login with 100203
      // and the exception.
      finishLogin(false,100203, e);
    }
  }

  private void fetchAccessToken(Activity activity) {
    new GooglePlusTokenTask(this, activity).execute();
  }

  public String getToken(Context context) {
    // Empty before the first token fetch and null after a failed one.
    return this.accessToken;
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
      return MocaaConst.kPARTNER_CODE_GOOGLEPLUS;
  }
}
