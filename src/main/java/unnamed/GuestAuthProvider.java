/*
 * Authenticates a guest from the device id given at construction, with no network call: that id
 * serves as both user id and token, and the email is always empty. login succeeds only when the id
 * is non-empty and then sets Authenticated; logout and disconnect always succeed and set Expired.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public class GuestAuthProvider extends AuthProvider
{
  private String deviceId;
  private static String logTag = "AuthForGuest";

  GuestAuthProvider(String deviceId) {
    this.deviceId = deviceId;
  }

  public void initialize(Activity activity)
  {
    super.initialize(activity);
    setAuthType(LoginProviderType.GUEST);
    updateStatus(activity);
  }

  public void login(Activity activity, MocaaListener.LoginResultListener listener)
  {
    // TextUtils.isEmpty treats null and empty alike; either fails with 100201, null user id and
    // email, and leaves the status unchanged.
    if (TextUtils.isEmpty(this.deviceId)) {
      Logger.debug(logTag, "DeviceID is NULL");
      listener.onResult(MocaaAuthResult.resultFromErrorCode(100201), null,null);
    } else {
      setStatus(AuthProvider.AuthStatus.Authenticated);
      listener.onResult(MocaaAuthResult.resultFromSuccess(),getUserId(),getEmail());
    }
  }

  public void logout(Activity activity, MocaaListener.LogoutResultListener listener)
  {
    setStatus(AuthProvider.AuthStatus.Expired);
    listener.onResult(MocaaAuthResult.resultFromSuccess());
  }

  public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener)
  {
    // Disconnect does exactly what logout does.
    setStatus(AuthProvider.AuthStatus.Expired);
    listener.onResult(MocaaAuthResult.resultFromSuccess());
  }

  /**
   * Status is never derived here, so it stays as login, logout or disconnect last set it, and the
   * call from initialize changes nothing.
   */
  public void updateStatus(Activity activity) {
  }

  public boolean canDisconnect() {
    return true;
  }

    @Override
    public void setupParams(JSONObject params) {
        //not implemented.
    }

    @Override
    public String getToken(Context context) {
        // The device id doubles as the token.
        return this.deviceId;
    }

    @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
  }

  public void release()
  {
    super.release();
  }

  @Override
    public String getUserId() {
        return this.deviceId;
    }

    @Override
    public String getEmail() {
        return "";
    }

	@Override
	public String getPartnerCode() {
		return MocaaConst.kPARTNER_CODE_WELBELOR_GUEST;
	}
}
