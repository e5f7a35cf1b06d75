/*
 * Holds the SDK's state and dispatches its calls. initialize builds the settings, session, device
 * helper and store manager, then starts the init request. That request's callbacks parse the
 * server configuration back into this object's settings and popup URLs. Most public methods launch
 * a request built by a task factory, or forward to the store, login or Google Play objects held
 * here. Activity lifecycle calls (onStart, onStop, onActivityResult, release) must be forwarded so
 * those objects stay in step. After release the settings, session and store are null, so methods
 * that use them need initialize again first.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelor.mocaa.GcmIntentService;
import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaGooglePlayGameConnection;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.HostActivity;
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaController
{
    /**
     * Used as the log tag by PushRegistrationCallback.
     */
    static final String TAG = MocaaController.class.getName();
    private ClientConfig settings;
    private SessionManager session;

    private DeviceHelper deviceHelper;
    private AuthProvider loginProvider;
    /**
     * Holds the provider being switched to by switchLogin. promotePendingLogin makes it current
     * and releasePendingLogin discards it. While it is set, it receives onActivityResult in place
     * of loginProvider.
     */
    private AuthProvider pendingLoginProvider;
    private StoreManager purchaseManager;
    private MocaaGooglePlayGameConnection googlePlayConnection;
    /**
     * Built once, with this controller, and kept through release, unlike the other helpers.
     */
    private final WZPushManager pushManager = new WZPushManager(this);
    /**
     * Empty until the init response brings a "url" object. The popup and coupon methods read it.
     */
    UrlConfig urls = new UrlConfig("", "", "", "", "");
    /**
     * True between onStart and onStop, read through isActive; release also clears it.
     */
    private boolean active = false;
    /**
     * loginToken and gameAccountNo are cleared together by resetLogin.
     */
    private String loginToken = "";
    private int gameAccountNo = 0;

    public ClientConfig getSettings()
    {
        return settings;
    }

    SessionManager getSession()
    {
        return session;
    }

    DeviceHelper getDeviceHelper()
    {
        return deviceHelper;
    }

    AuthProvider getLoginProvider()
    {
        return loginProvider;
    }

    public WZPushManager getPushManager()
    {
        return pushManager;
    }

    public StoreManager getPurchaseManager()
    {
        return purchaseManager;
    }

    public String getLoginToken()
    {
        return loginToken;
    }

    void setLoginToken(String loginToken)
    {
        this.loginToken = loginToken;
    }

    public int getGameAccountNo()
    {
        return gameAccountNo;
    }

    void setGameAccountNo(int gameAccountNo)
    {
        this.gameAccountNo = gameAccountNo;
    }

    /**
     * Order matters: settings must exist before the logger, the store and the wake-lock timeout
     * read it, and the init request starts last. Any exception thrown during setup is reported to
     * the listener with maintenance false. Errors from the request itself arrive later, through
     * ConfigResponseCallback and AutoPushInitListener.
     */
    public void initialize(Activity activity, Bundle metaData, MocaaListener.InitializeListener listener) {
        try {
            MocaaDevice.initialize(activity);
            settings = new ClientConfig(activity, metaData);
            session = new SessionManager(activity, this);
            deviceHelper = new DeviceHelper(activity);
            // Logging is on for every server mode except SERVER_LIVE.
            Logger.setEnabled(!"SERVER_LIVE".equals(settings.getServerMode()));
            purchaseManager = new StoreManager(this);
            purchaseManager.onCreate(activity);
            GcmIntentService.setWakeLockTimeout(settings.getPushWakeUpDuration());
            // If the launching intent came from a push notification, its push-open report is sent
            // now, with no listener.
            handleIntent(activity);
            startInitTask(activity, new AutoPushInitListener(this, activity, listener));
        } catch (Exception e) {
            listener.onResult(MocaaResult.resultFromException(e), false, null);
        }
    }

    /**
     * The null listener means a launch intent without a push bundle produces no callback at all.
     */
    void handleIntent(Activity activity) {
        handlePushIntent(activity, activity.getIntent(), null);
    }

    /**
     * While a switch is pending, only the pending provider gets the result and the current
     * provider is skipped. The store and the Google Play connection get every result as well.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if(loginProvider != null) {
            if(pendingLoginProvider == null)
                loginProvider.onActivityResult(activity, requestCode, resultCode, data);
            else {
                pendingLoginProvider.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
        if (purchaseManager != null) {
            purchaseManager.onActivityResult(activity, requestCode, resultCode, data);
        }
        if(googlePlayConnection != null) {
            googlePlayConnection.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onStart(Activity activity)
    {
        if (loginProvider != null) {
            loginProvider.onStart(activity);
        }
        if (pendingLoginProvider != null) {
            pendingLoginProvider.onStart(activity);
        }
        if(googlePlayConnection != null) {
            googlePlayConnection.onStart(activity);
        }
        // Each start resets the badge count for this activity class to 0.
        CookieUtils.setBadgeCount(activity, activity.getClass().getName(), 0);
        active = true;
    }

    public void onStop(Activity activity)
    {
        if (loginProvider != null) {
            loginProvider.onStop(activity);
        }
        if (pendingLoginProvider != null) {
            pendingLoginProvider.onStop(activity);
        }
        if(googlePlayConnection != null) {
            googlePlayConnection.onStop(activity);
        }
        active = false;
    }

    /**
     * Releases both login providers and the Google Play connection, pauses the store, then drops
     * every helper. The login token, account number, URLs and push manager are kept.
     */
    public void release(Activity activity) {
        if (loginProvider != null) {
            loginProvider.release();
        }
        if (pendingLoginProvider != null) {
            pendingLoginProvider.release();
        }
        if (purchaseManager != null) {
            purchaseManager.onPause(activity);
        }
        if(googlePlayConnection != null) {
            googlePlayConnection.release();
        }
        loginProvider = null;
        pendingLoginProvider = null;
        session = null;
        settings = null;
        deviceHelper = null;
        purchaseManager = null;
        active = false;
        googlePlayConnection = null;
    }

    public void startRegisterDeviceTask(Activity activity, MocaaListener.ApiListener listener) {
        ApiTaskFactory.createRegisterTask(activity, listener).execute();
    }

    public void startUpdatePushTask(Activity activity, int pushType, String registrationId, MocaaListener.ApiListener listener) {
        ApiTaskFactory.createUpdatePushTask(activity, pushType, registrationId, listener).execute();
    }

    /**
     * Only a bundle with a non-zero push_no counts as a push open; that path reports the open and
     * clears the badge. Otherwise the listener, if any, gets error 100503 at once, and with a null
     * listener nothing happens.
     */
    public void handlePushIntent(Activity activity, Intent intent, MocaaListener.ApiListener listener) {
        Bundle bundle = intent.getBundleExtra(MocaaConst.kPUSH_NOTIFICATION_EXTRA_BUNDLE);

        if(bundle != null && bundle.getInt("push_no") != 0) {
            ApiTaskFactory.createPushOpenTask(activity, bundle.getInt("push_no"), listener).execute();
            CookieUtils.setBadgeCount(activity, activity.getClass().getName(), 0);
        }
        else if(listener != null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(100503));
        }
    }

    public void startDeleteDeviceTask(Activity activity, String registrationId, MocaaListener.ApiListener listener) {
        ApiTaskFactory.createDeleteDeviceTask(activity, registrationId, listener).execute();
    }

    /**
     * Reuses the provider type saved in settings. When none is saved (NULL), the listener gets
     * error 100204 with null values, and no login starts.
     */
    public void loginWithSavedType(Activity activity, MocaaListener.LoginApiListener listener) {
        LoginProviderType loginProviderType = getSettings().getLastLoginAuth();

        if(LoginProviderType.NULL == loginProviderType)
            listener.onResult(MocaaApiResult.resultFromErrorCode(100204), null, null);
        else
            loginWith(activity, loginProviderType, listener);
    }

    /**
     * Any existing provider is released first, so each call creates a new provider, even for the
     * same type as before.
     */
    public void loginWith(Activity activity, LoginProviderType loginProviderType, MocaaListener.LoginApiListener listener) {
        if (loginProvider != null) {
            loginProvider.release();
            loginProvider = null;
        }
        if (loginProvider == null) {
            loginProvider = LoginProviderFactory.create(activity, loginProviderType);
        }
        LoginApiTaskFactory.createLoginTask(activity, loginProvider,  listener).execute();
    }

    public void startLogoutTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        LoginApiTaskFactory.createLogoutTask(activity, reqType, listener).execute();
    }

    public void startDisconnectTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        LoginApiTaskFactory.createDisconnectTask(activity, reqType, listener).execute();
    }

    public void startAccountInfoTask(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        LoginApiTaskFactory.createAccountInfoTask(activity, reqType, listener).execute();
    }

    void resetState() {
        resetLogin(true);
    }

    /**
     * With clearType false the saved provider type is kept, so loginWithSavedType can still use
     * it. The pending provider is not touched here.
     */
    void resetLogin(boolean clearType) {
        if(clearType) {
            settings.setLastLoginAuth(LoginProviderType.NULL);
        }
        if (this.loginProvider != null) {
            loginProvider.release();
            loginProvider = null;
        }
        setLoginToken("");
        setGameAccountNo(0);
    }

    /**
     * Refuses with error 100201 when there is no current login, or when the target type equals the
     * current one. Otherwise any earlier pending provider is released, a new one is created, and
     * the switch task gets both providers. The current provider stays current until
     * promotePendingLogin runs.
     */
    public void switchLogin(Activity activity, LoginProviderType loginProviderType, MocaaListener.LoginApiListener listener) {
        if (loginProvider == null) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(100201), "", "");
        } else if (loginProvider.getAuthType() == loginProviderType) {
            listener.onResult(MocaaApiResult.resultFromErrorCode(100201), "", "");
        } else {
            releasePendingLogin();
            pendingLoginProvider = LoginProviderFactory.create(activity, loginProviderType);
            LoginApiTaskFactory.createSwitchLoginTask(activity, loginProvider, pendingLoginProvider,  listener).execute();
        }
    }

    /**
     * Does nothing unless both providers exist. The replaced provider is overwritten here, not
     * released.
     */
    void promotePendingLogin() {
        if (loginProvider != null && pendingLoginProvider != null) {
            this.loginProvider = pendingLoginProvider;
            pendingLoginProvider = null;
        }
    }

    void releasePendingLogin() {
        if (pendingLoginProvider != null) {
            pendingLoginProvider.release();
            pendingLoginProvider = null;
        }
    }

    public void setBillingStore(Activity activity, String storeKey, MocaaListener.SetBillingStoreListener listener) {
        getPurchaseManager().selectStore(activity, storeKey,  listener);
    }

    public void startBillingProductsTask(Activity activity, MocaaListener.ApiListener listener) {
        ApiCallFactory.createApiCall(activity, listener).execute();
    }

    public void purchase(Activity activity, String itemId, String gameInfo, String productInfo,  MocaaListener.PurchaseListener listener) {
        purchaseManager.purchase(activity, itemId, gameInfo, productInfo,  listener);
    }

    public void consumeUnconsumed(Activity activity, MocaaListener.UnconsumedListener listener) {
        purchaseManager.requestUnconsumed(activity, listener);
    }

    public void handlePurchaseResult(Activity activity, MocaaBillingResult result,  MocaaListener.PurchaseListener listener) {
        purchaseManager.notifyResult(activity, result,  listener);
    }

    public void startGameLogTask(Activity activity, String euCode, String eventType, String contents, MocaaListener.ApiListener listener) {
        ServiceRequestFactory.createGameRequest(activity, euCode, eventType, contents,  listener).execute();
    }

    public void startPlatformLogTask(Activity activity, String euCode, String category, String detail, MocaaListener.ApiListener listener) {
        ServiceRequestFactory.createPlatformRequest(activity, euCode, category, detail,  listener).execute();
    }

    public void startBannerLogTask(Activity activity, JSONObject json, String logType, String logDetail, MocaaListener.ApiListener listener) {
        ServiceRequestFactory.createPlatformRequestWithBody(activity, json, logType, logDetail,  listener).execute();
    }

    /**
     * ConfigResponseCallback fills settings and urls on this controller before it calls the
     * listener.
     */
    void startInitTask(Activity activity, MocaaListener.InitializeListener listener) {
        ProfileRequestFactory.createSignInRequest(activity, new ConfigResponseCallback(this, listener)).execute();
    }

    /**
     * BannerListCallback either calls openBannerPopup or reports onClosed.
     */
    void showPopup(Activity activity, MocaaListener.PopupListener listener) {
        ProfileRequestFactory.createProfileRequest(activity, new BannerListCallback(this, activity, listener)).execute();
    }

    /**
     * The listener is stored statically on HostActivity before the activity starts, so a later
     * popup replaces it. An empty or null URL opens nothing and calls onClosed at once if a
     * listener was given, e.g. before the init response has set urls.
     */
    private void openHostPopup(Activity activity, MocaaListener.PopupListener popupListener, String url, boolean topFrame, boolean bottomFrame, boolean notOpenAgain, boolean notOpenToday, boolean topButton) {
        if(!TextUtils.isEmpty(url)) {
            HostActivity.setPopupListener(popupListener);
            Intent intent = new Intent(activity, HostActivity.class);
            intent.putExtra(HostActivity.kKEY_VIEWTYPE, HostActivity.kTYPE_POPUP);
            intent.putExtra(InAppBrowserActivity.kKEY_URL, url);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_TOP_FRAME, topFrame);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_BOTTOM_FRAME, bottomFrame);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_AGAIN, notOpenAgain);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_DO_NOT_OPEN_TODAY, notOpenToday);
            intent.putExtra(InAppBrowserActivity.kKEY_USE_USE_SCROLL_TOP, topButton);
            activity.startActivity(intent);
        }
        else if(popupListener != null) {
            popupListener.onClosed();
        }
    }

    /**
     * The nonce is passed to the coupon page as an extra. With no coupon URL the listener gets
     * error 100106 instead, so it must not be null on that path.
     */
    public void openCoupon(Activity activity, int nonce, MocaaListener.CouponListener listener) {
        if(!TextUtils.isEmpty(urls.couponUrl)) {
            HostActivity.setCouponListener(listener);
            Intent intent = new Intent(activity, HostActivity.class);
            intent.putExtra(HostActivity.kKEY_VIEWTYPE, HostActivity.kTYPE_COUPON);
            intent.putExtra(InAppBrowserActivity.kKEY_URL, urls.couponUrl);
            intent.putExtra(InAppBrowserActivity.kKEY_COUPON_NONCE, nonce);
            activity.startActivity(intent);
        }
        else {
            listener.onResult(MocaaCouponResult.couponResultFromErrorCode(100106));
        }
    }

    /**
     * Each banner's bundle is stored under its banner name, and the names array keeps the priority
     * order. Two banners with the same name share one extra key: the later bundle overwrites the
     * earlier, while the name appears twice in the array.
     */
    void openBannerPopup(Activity activity, List<MocaaBannerInfo> mocaaBannerInfoList, MocaaListener.PopupListener popupListener) {
        HostActivity.setPopupListener(popupListener);

        Intent intent = new Intent(activity, HostActivity.class);
        intent.putExtra(HostActivity.kKEY_VIEWTYPE, HostActivity.kTYPE_BANNER);
        ArrayList<String> bannerNames = new ArrayList<String>();

        for(MocaaBannerInfo info : mocaaBannerInfoList) {
            Bundle bundle = info.toBundle();
            bannerNames.add(info.getBannerName());
            intent.putExtra(info.getBannerName(), bundle);
        }

        intent.putExtra(HostActivity.kKEY_BANNERNAMES, bannerNames.toArray(new String[bannerNames.size()]));
        activity.startActivity(intent);
    }

    /**
     * Both show-again options default to false.
     */
    public void showPopupByType(MocaaSDK.PopupType type, Activity activity, MocaaListener.PopupListener listener) {
        this.showPopupByTypeOpts(type, activity, false, false, listener);
    }

    /**
     * NOTICE, CS and FAQ use the top frame with the scroll-to-top button, while EVENT uses only
     * the bottom frame. BANNER ignores both option flags and goes through the banner list request.
     */
    public void showPopupByTypeOpts(MocaaSDK.PopupType type, Activity activity, boolean notOpenAgain, boolean notOpenToday, MocaaListener.PopupListener listener) {
        switch (type) {
            case NOTICE:
                this.openHostPopup(activity, listener, urls.noticeUrl, true, false, notOpenAgain, notOpenToday, true);
                break;
            case EVENT:
                this.openHostPopup(activity, listener, urls.eventUrl, false, true, notOpenAgain, notOpenToday, false);
                break;
            case CS:
                this.openHostPopup(activity, listener, urls.csUrl, true, false, notOpenAgain, notOpenToday, true);
                break;
            case FAQ:
                this.openHostPopup(activity, listener, urls.faqUrl, true, false, notOpenAgain, notOpenToday, true);
                break;
            case COUPON:
                // Coupons need a nonce, so they must go through openCoupon; asking for one here
                // throws.
                throw new IllegalArgumentException();
            case BANNER:
                this.showPopup(activity, listener);
                break;
        }
    }

    public void startMaintenanceTask(Activity activity, MocaaListener.ApiListener listener) {
        ProfileRequestFactory.createBindRequest(activity, listener).execute();
    }

    public void startUploadBinaryTask(Activity activity, String url, String euCode, MocaaListener.ApiListener listener) {
        SessionRequestFactory.createSessionRequest(activity, url, euCode, listener).execute();
    }

    boolean isActive()
    {
        return active;
    }

    // Returns the parse error, or null when every section was read.
    JSONException parseConfig(JSONObject object) {
        JSONException exception = null;
        try {
            // Sections are read in this order, and each writes into the settings bundle as it
            // goes. An absent section is skipped. A present section that lacks a required key
            // makes getString throw, which stops the sections after it.
            parseGooglePlayAuth(object);
            parsePushSender(object);
            parseWelbelorGlobalAuth(object);
            parseNaverAuth(object);
            parseWelbelorKrAuth(object);
            parseTStore(object);
            parseNStore(object);
        }
        catch (JSONException e) {
            exception = e;
        }
        return exception;
    }

    /**
     * The KR and global variants write the same three bundle keys and differ only in the provider
     * type they are stored under.
     */
    private void parseWelbelorKrAuth(JSONObject object) throws JSONException {
        JSONObject welbelorKrObject = object.optJSONObject("welbelor_kr_auth");
        if(welbelorKrObject != null) {
            String client_id = welbelorKrObject.getString("client_id");
            String client_secret = welbelorKrObject.getString("client_secret");
            String callback_url = welbelorKrObject.getString("client_callback_url");

            Bundle bundle = new Bundle();
            bundle.putString("WELBELOR_CLIENT_ID", client_id);
            bundle.putString("WELBELOR_CLIENT_SECRET", client_secret);
            bundle.putString("WELBELOR_CLIENT_CALLBACK_URL", callback_url);

            getSettings().getBundle().putBundle(LoginProviderType.WELBELOR.toString(), bundle);
        }
    }

    private void parseWelbelorGlobalAuth(JSONObject object) throws JSONException {
        JSONObject welbelorGlobalObject = object.optJSONObject("welbelor_global_auth");
        if(welbelorGlobalObject != null) {
            String client_id = welbelorGlobalObject.getString("client_id");
            String client_secret = welbelorGlobalObject.getString("client_secret");
            String callback_url = welbelorGlobalObject.getString("client_callback_url");

            Bundle bundle = new Bundle();
            bundle.putString("WELBELOR_CLIENT_ID", client_id);
            bundle.putString("WELBELOR_CLIENT_SECRET", client_secret);
            bundle.putString("WELBELOR_CLIENT_CALLBACK_URL", callback_url);

            getSettings().getBundle().putBundle(LoginProviderType.WELBELOR_GLOBAL.toString(), bundle);
        }
    }

    /**
     * All four keys are required; the nested bundle is stored under the NAVER provider type.
     */
    private void parseNaverAuth(JSONObject object) throws JSONException {
        JSONObject naverObject = object.optJSONObject("naver_auth");
        if(naverObject != null) {
            String client_id = naverObject.getString("client_id");
            String client_secret = naverObject.getString("client_secret");
            String callback_url = naverObject.getString("client_callback_url");
            String client_name = naverObject.getString("client_name");

            Bundle bundle = new Bundle();
            bundle.putString("NAVER_CLIENT_ID", client_id);
            bundle.putString("NAVER_CLIENT_SECRET", client_secret);
            bundle.putString("NAVER_CLIENT_NAME", client_name);
            bundle.putString("NAVER_CLIENT_CALLBACK_URL", callback_url);

            getSettings().getBundle().putBundle(LoginProviderType.NAVER.toString(), bundle);
        }
    }

    /**
     * The sender is stored directly in the settings bundle, not in a nested bundle.
     */
    private void parsePushSender(JSONObject object) throws JSONException {
        JSONObject pushObject = object.optJSONObject("push_notification");
        if(pushObject != null) {
            String sender = pushObject.getString("gcm");
            getSettings().getBundle().putString("PUSH_SENDER_ID", sender);
        }
    }

    /**
     * connectGooglePlay later reads GOOGLE_CLIENT_ID from the bundle.
     */
    private void parseGooglePlayAuth(JSONObject object) throws JSONException {
        JSONObject gameObject = object.optJSONObject("google_play_game_service");
        if(gameObject != null) {
            String client_id = gameObject.getString("client_id");
            getSettings().getBundle().putString("GOOGLE_CLIENT_ID", client_id);
        }
    }

    private void parseTStore(JSONObject object) throws JSONException {
        JSONObject tStoreObject = object.optJSONObject("t_store");
        if(tStoreObject != null) {
            String app_id = tStoreObject.getString("app_id");

            Bundle bundle = new Bundle();
            bundle.putString("TSTORE_APP_ID", app_id);

            getSettings().getBundle().putBundle("tstore", bundle);
        }
    }

    /**
     * Both app_id and inapp_key must be present or getString throws. The stored bundle holds
     * inapp_key as NSTORE_PUBLIC_KEY.
     */
    private void parseNStore(JSONObject object) throws JSONException {
        JSONObject nStoreObject = object.optJSONObject("n_store");
        if(nStoreObject != null) {
            String app_id = nStoreObject.getString("app_id");
            String inapp_key = nStoreObject.getString("inapp_key");

            Bundle bundle = new Bundle();
            bundle.putString("NSTORE_PUBLIC_KEY", inapp_key);

            getSettings().getBundle().putBundle("nstore", bundle);
        }
    }

    /**
     * A new connection is built on every call and any old one is released. Its client id comes
     * from the init config and is null if that config had no google_play_game_service section.
     */
    public void connectGooglePlay(Activity activity, MocaaListener.ApiListener listener) {
        if(googlePlayConnection != null) {
            googlePlayConnection.release();
            googlePlayConnection = null;
        }
        if(googlePlayConnection == null) {
            String clientId = getSettings().getBundle().getString("GOOGLE_CLIENT_ID");
            googlePlayConnection = new MocaaGooglePlayGameConnection(clientId);
        }
        googlePlayConnection.initialize(activity);
        googlePlayConnection.signIn(activity, listener);
    }

    /**
     * Signs out and drops the connection. With no connection the listener is not called.
     */
    public void disconnectGooglePlay(Activity activity, MocaaListener.ApiListener listener) {
        if(googlePlayConnection != null) {
            googlePlayConnection.signOut(activity, listener);
            googlePlayConnection = null;
        }
    }

    public boolean isGooglePlayConnected() {
        // Reports false when no connection exists.
        return googlePlayConnection != null ? googlePlayConnection.isConnected() : false;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googlePlayConnection == null ? null : googlePlayConnection.getGoogleApiClient();
    }

    /**
     * Immutable set of page URLs. ConfigResponseCallback replaces the whole object rather than
     * single fields.
     */
    static class UrlConfig
    {
        final String noticeUrl;
        final String eventUrl;
        final String csUrl;
        final String faqUrl;
        final String couponUrl;

        protected UrlConfig(String noticeUrl, String eventUrl, String csUrl, String faqUrl, String couponUrl) {
            this.noticeUrl = noticeUrl;
            this.eventUrl = eventUrl;
            this.csUrl = csUrl;
            this.faqUrl = faqUrl;
            this.couponUrl = couponUrl;
        }
    }
}
