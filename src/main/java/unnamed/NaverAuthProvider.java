/*
 * Wraps the OAuthLogin library singleton as an AuthProvider. login reuses a stored access token to
 * fetch the XML profile; otherwise it starts the library's login activity with NaverLoginHandler.
 * The profile reply goes to ProfileResponseCallback, which calls parseProfile to fill userId and
 * email before reporting. updateStatus derives the status from which tokens the library holds, and
 * disconnect runs LogoutTask off the main thread. initialize must run first, since it checks the
 * config and initializes the library.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NaverAuthProvider extends AuthProvider {

    private static final String TAG = "VendorAuthForNaver";


    /**
     * Shared instance from getInstance; release sets it to null, so no login, logout or status
     * call may follow release.
     */
    OAuthLogin oauthLogin;


    private static final String PROFILE_URL = "https://apis.naver.com/nidlogin/nid/getUserProfile.xml";
    private static final String ENC_ID_KEY = "enc_id";
    private static final String EMAIL_KEY = "email";


    private final String clientId;
    private final String clientSecret;
    private final String urlScheme;
    private final String serviceName;

    private String userId;
    private String email;

    public NaverAuthProvider(String clientId, String clientSecret, String urlScheme, String serviceName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.urlScheme = urlScheme;
        this.serviceName = serviceName;

        this.oauthLogin = OAuthLogin.getInstance();
        oauthLogin.setMarketLinkWorking(false);
    }

    final void clearUserInfo() {
        userId = null;
        email = null;
    }


    // ====================
    // ### AuthProvider Implement
    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);

        setAuthType(LoginProviderType.NAVER);

        // A null or empty value in any of the four settings stops initialization before the
        // library is set up.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(urlScheme) || TextUtils.isEmpty(serviceName)) {
            throw new RuntimeException("Naver Auth Config is empty");
        }

        oauthLogin.init(activity, clientId, clientSecret, urlScheme, serviceName);
        // Sets the initial status from tokens the library may already hold from an earlier
        // session.
        updateStatus(activity);
    }


    @Override
    public void release() {
        super.release();

        clearUserInfo();
        oauthLogin = null;
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {
        String token = oauthLogin.getAccessToken(activity);
        // The same listener is handed to NaverLoginHandler, which receives the login activity's
        // result.
        if (TextUtils.isEmpty(token)) {
            // 저장된 AccessToken 이 없으면 새로 로그인 한다.

            oauthLogin.startOauthLoginActivity(activity, new NaverLoginHandler(this, activity, listener));
        }
        else {
            // 저장된 AccessToken이 있으면 기존 토큰으로 프로파일을 조회한다.
            fetchProfile(activity, listener);
        }
    }


    /**
     * Reads the access token from the library again instead of taking it as an argument. Only
     * failures while opening or starting the request are reported here, as 100201; the reply goes
     * to ProfileResponseCallback.
     */
    final void fetchProfile(Activity activity, MocaaListener.LoginResultListener listener) {
        String accessToken = oauthLogin.getAccessToken(activity);

        try {
            // 액세스 토큰으로 프로파일 정보 request를 구성한다.
            HttpURLConnection conn = HttpUtils.openAuthorizedConnection(PROFILE_URL, accessToken);

            HttpRequest request = new HttpRequest();
            request.setIgnoreEncryption(true);

            request.execute(conn, "", new ProfileResponseCallback(this, listener));

        } catch (Exception e) {
            listener.onResult(MocaaAuthResult.resultFromError(100201, e), null, null);
        }
    }

    /**
     * Walks the XML with a pull parser. It remembers the last opened tag's name and stores the
     * following text as email or encId when the name matches, ignoring case. Closing a tag clears
     * the name, so text between elements is ignored, and a repeated tag keeps its last text. The
     * fields change, and true is returned, only when both values are non-empty. That check sits in
     * finally, so values read before a parse error still count. Example:
     * <email>x</email><enc_id>y</enc_id> sets both and returns true; a reply without enc_id
     * changes nothing and returns false.
     */
    final boolean parseProfile(String response) {
        String currentTagName = "";

        String encId = null;
        String email = null;

        boolean isParsingSuccess = false;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);

            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(new StringReader(response));

            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_DOCUMENT) {
                    // do nothing
                }
                else if (event == XmlPullParser.START_TAG) {
                    currentTagName = parser.getName();
                }
                else if (event == XmlPullParser.END_TAG) {
                    currentTagName = "";
                }
                else if (event == XmlPullParser.TEXT) {
                    String text = parser.getText();

                    if (!TextUtils.isEmpty(currentTagName)) {
                        if (currentTagName.equalsIgnoreCase(EMAIL_KEY)) {
                            email = text;
                        }
                        else if (currentTagName.equalsIgnoreCase(ENC_ID_KEY)) {
                            encId = text;
                        }
                    }
                }

                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        } finally {
            if (!TextUtils.isEmpty(encId) && !TextUtils.isEmpty(email)) {
                isParsingSuccess = true;

                this.userId = encId;
                this.email = email;
            }
        }

        return isParsingSuccess;
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        // Recomputes the status after the library logout, so it reflects any tokens the library
        // still holds; disconnect deletes the token instead, through LogoutTask.
        oauthLogin.logout(activity);
        clearUserInfo();
        updateStatus(activity);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        try {
            // Only errors raised while starting the task are reported here, as 100201; the success
            // report comes later from LogoutTask.onPostExecute.
            new LogoutTask(this, activity, listener).execute();
        }
        catch (Exception e) {
            listener.onResult(MocaaAuthResult.resultFromError(100201, e));
        }
    }

    @Override
    public void updateStatus(Activity activity) {
        // Tests for null, not empty. Any stored access token means Authenticated; otherwise a
        // refresh token means Expired, and with neither the status is Initialized.
        String token = oauthLogin.getAccessToken(activity);
        if (token != null) {
            setStatus(AuthProvider.AuthStatus.Authenticated);
        }
        else {
            token = oauthLogin.getRefreshToken(activity);
            if (token != null) {
                setStatus(AuthProvider.AuthStatus.Expired);
            }
            else {
                setStatus(AuthProvider.AuthStatus.Initialized);
            }
        }
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_NAVER;
    }


    @Override
    public String getToken(Context app) {
        // Null when no access token is stored.
        return oauthLogin.getAccessToken(app);
    }
}
