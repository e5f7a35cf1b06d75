package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClientConfig;
import unnamed.CodecUtil;
import unnamed.JsonStrings;
import unnamed.MocaaController;

/**
 * Static entry point. Most calls forward to the controller in sSdkInstance. Only onActivityResult,
 * onStart, onStop and onDestroy check for null; every other method requires initialize to have run
 * with no onDestroy since, or it throws NullPointerException.
 */
public class MocaaSDK {

    public enum PopupType {
        NOTICE,
        EVENT,
        CS,
        FAQ,
        COUPON,
        BANNER
    }

    /**
     * Sent as sdk_version in platform log bodies.
     */
    public static final String SDK_VERSION = "1.4.1";

    /**
     * Set by initialize, cleared by onDestroy through removeSdk.
     */
    private static MocaaController sSdkInstance;

    public static MocaaController getSdk() {
        return sSdkInstance;
    }

    static void removeSdk() {
        sSdkInstance = null;
    }

    public static void initialize(Activity activity, Bundle metaData, MocaaListener.InitializeListener listener) {
        // Re-initializing releases the previous controller first, so at most one instance is live.
        if (MocaaSDK.getSdk() != null) {
            onDestroy(activity);
        }

        sSdkInstance = new MocaaController();
        sSdkInstance.initialize(activity, metaData, listener);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MocaaController sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onStart(Activity activity) {
        MocaaController sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        MocaaController sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        MocaaController sdk = MocaaSDK.getSdk();
        if (sdk != null) {
            sdk.release(activity);
        }
        // Cleared even when no controller existed.
        MocaaSDK.removeSdk();
    }

    /**
     * Server Registration
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    static void registDevice(Activity activity, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startRegisterDeviceTask(activity, listener);
    }

    /**
     * Method which call to complete push registration whit GCM registration id
     * @param activity Calling activity
     * @param pushType Network type
     * @param registrationId GCM registration id
     * @param listener SDK Result Callback listener
     */
    public static void updatePushDevice(Activity activity, int pushType, String registrationId, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startUpdatePushTask(activity, pushType, registrationId, listener);
    }

    /**
     * Push Notification Checker
     * Please call this method in your {@link Activity#onNewIntent onNewIntent(Intent)} method
     *
     * @param intent Intent received by {@link Activity#onNewIntent onNewIntent(Intent)} method
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void onNewIntent(Activity activity, Intent intent, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().handlePushIntent(activity, intent, listener);
    }

    /**
     * Method which call to delete server registration
     * @param activity Calling activity
     * @param registrationId GCM registration id
     * @param listener SDK Result Callback listener
     */
    public static void deleteDevice(Activity activity, String registrationId, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startDeleteDeviceTask(activity, registrationId, listener);
    }

    /**
     * Get recently login used type
     * @return Login type
     */
    public static LoginProviderType getLastLoginProvider() {
        // Reads the saved login type from the controller settings.
        return MocaaSDK.getSdk().getSettings().getLastLoginAuth();
    }

    /**
     * Execute last login
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void persistLogin(Activity activity, MocaaListener.LoginApiListener listener) {
        MocaaSDK.getSdk().loginWithSavedType(activity, listener);
    }

    /**
     * Execute login by login type
     * @param activity Calling activity
     * @param loginproviderType Login type
     * @param listener SDK Result Callback listener
     */
    public static void login(Activity activity, LoginProviderType loginproviderType, MocaaListener.LoginApiListener listener) {
        MocaaSDK.getSdk().loginWith(activity, loginproviderType, listener);
    }


    /**
     * Get logged account info
     * @param activity Calling activity
     * @param reqType Request type
     * @param listener SDK Result Callback listener
     */
    public static void getAccountInfo(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startAccountInfoTask(activity, reqType, listener);
    }

    /**
     * Logout
     * @param activity Calling activity
     * @param reqType Request type
     * @param listener SDK Result Callback listener
     */
    public static void logout(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startLogoutTask(activity, reqType, listener);
    }

    /**
     * Disconnect Game system
     * @param activity Calling activity
     * @param reqType Request type
     * @param listener SDK Result Callback listener
     */
    public static void dissconnect(Activity activity, int reqType, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startDisconnectTask(activity, reqType, listener);
    }

    /**
     * Chang Partner
     * @param activity Calling activity
     * @param loginProviderType Partner Type
     * @param listener SDK Result Callback listener
     */
    public static void changePartner(Activity activity, LoginProviderType loginProviderType, MocaaListener.LoginApiListener listener) {
        MocaaSDK.getSdk().switchLogin(activity, loginProviderType, listener);
    }

    /**
     * Set billing store
     * @param activity Calling activity
     * @param storeType Store type
     */
    public static void setBillingStore(Activity activity, String storeType) {
        MocaaSDK.getSdk().getPurchaseManager().selectStore(activity, storeType);
    }

    /**
     * 구매처(스토어) 설정, 빌링스토어를 선택하거나 변경할 때 사용한다.
     * 100108 store_type이 비어 있는 경우
     * @param activity 호출자 액티비티.
     * @param storeType 설정할 store_type
     * @param listener 호출 결과 리스너
     */
    public static void setBillingStore(Activity activity, String storeType, final MocaaListener.SetBillingStoreListener listener) {
        // A null or empty storeType reports 100108 without reaching the controller; listener must
        // not be null.
        if(TextUtils.isEmpty(storeType)) {
            listener.onResult(MocaaResult.resultFromErrorCode(100108));
        }
        else {
            MocaaSDK.getSdk().setBillingStore(activity, storeType, listener);
        }
    }

    /**
     * Get Product List
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void getBillingProducts(Activity activity, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startBillingProductsTask(activity, listener);
    }

    /**
     * Purchase
     * @param activity Calling activity
     * @param productId Product ID
     * @param receiptId The ID of receipt
     * @param gamePayload User information
     * @param listener SDK Result Callback listener
     */
    public static void purchaseProduct(Activity activity, String productId, String receiptId, String gamePayload, final MocaaListener.PurchaseListener listener) {
        // An empty productId or receiptId reports 100108 without starting a purchase; productId is
        // checked first.
        if(TextUtils.isEmpty(productId)) {
            listener.onResult(MocaaBillingResult.resultFromError(productId, receiptId, gamePayload, 100108, "ProductId can not be null or empty."));
        }
        else if(TextUtils.isEmpty(receiptId)) {
            listener.onResult(MocaaBillingResult.resultFromError(productId, receiptId, gamePayload, 100108, "ProductId can not be null or empty."));
        }
        else {
            MocaaSDK.getSdk().purchase(activity, productId, receiptId, gamePayload, listener);
        }
    }

    /**
     * Unconsumed product list
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void unconsumedProducts(Activity activity, MocaaListener.UnconsumedListener listener) {
        MocaaSDK.getSdk().consumeUnconsumed(activity, listener);
    }

    /**
     * Consumed product
     * @param activity Calling activity
     * @param result Billing Result to consumed product
     * @param listener SDK Result Callback listener
     */
    public static void consumedProduct(Activity activity, MocaaBillingResult result, MocaaListener.PurchaseListener listener) {
        MocaaSDK.getSdk().handlePurchaseResult(activity, result, listener);
    }

    /**
     * Display Notice WebView
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void showNotice(Activity activity, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByType(PopupType.NOTICE, activity, listener );
    }

    /**
     * Display Event WebView
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void showEvent(Activity activity, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByType(PopupType.EVENT, activity, listener );
    }

    /**
     * Display Event WebView with open options
     * @param activity Calling activity
     * @param isCloseAllActivities Whether to clear the activity
     * @param isRemoveTask Whether to remove the task list
     * @param listener SDK Result Callback listener
     */
    public static void showEventWithOpenOptions(Activity activity, boolean isCloseAllActivities, boolean isRemoveTask, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByTypeOpts(PopupType.EVENT, activity, isCloseAllActivities, isRemoveTask, listener );
    }

    /**
     * Display customer support (CS) WebView
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void showCS(Activity activity, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByType(PopupType.CS, activity, listener );
    }

    /**
     * Display the FAQ WebView
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void showFAQ(Activity activity, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByType(PopupType.FAQ, activity, listener );
    }

    /**
     * Display banner
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void showBanner(Activity activity, MocaaListener.PopupListener listener) {
        MocaaSDK.getSdk().showPopupByType(PopupType.BANNER, activity, listener );
    }

    /**
     * Display Coupon WebView
     * @param activity Calling Activity
     * @param eventNo Event ID
     * @param listener SDK Result Callback listener
     */
    public static void showCoupon(Activity activity, int eventNo, MocaaListener.CouponListener listener) {
        MocaaSDK.getSdk().openCoupon(activity, eventNo, listener);
    }

    /**
     * Request maintenance check msg
     * @param activity Calling activity
     * @param listener SDK Result Callback listener
     */
    public static void checkMaintenance(Activity activity, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startMaintenanceTask(activity, listener);
    }

    /**
     * Recored customer play status
     * @param activity Calling activity
     * @param euCode EU ID
     * @param eventType Event type
     * @param contents Detail
     * @param listener SDK Result Callback listener
     */
    public static void writeGameLog(Activity activity, String euCode, String eventType, String contents, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startGameLogTask(activity, euCode, eventType, contents, listener);
    }

    /**
     * Recored customer Platformlog status
     * @param activity Calling activity
     * @param euCode EU ID
     * @param category category to search log
     * @param detail detail information of action
     * @param listener SDK Result Callback listener
     */
    public static void writePlatformLog(Activity activity, String euCode, String category, String detail, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startPlatformLogTask(activity, euCode, category, detail, listener);
    }

    /**
     * 배너정보 platform log를 위한 메서드
     * @param activity
     * @param bannerId 배너 id
     * @param bannerCode 배너코드
     * @param eventType
     * @param listener
     */
    public static void writePlatFormLogByBannerInfo(Activity activity, int bannerId, String bannerCode, String eventType, MocaaListener.ApiListener listener){
        // If building the body throws JSONException, nothing is sent and the listener is never
        // called.
        try{
            MocaaController sdk = MocaaSDK.getSdk();
            ClientConfig config = sdk.getSettings();
            Date now = new Date();

            JSONObject body = new JSONObject();
            body.put("store_type", JsonStrings.toJsonValue(config.getStoreType()));
            body.put("banner_id", bannerId);
            body.put("banner_code", JsonStrings.toJsonValue(bannerCode));
            body.put("event_type", JsonStrings.toJsonValue(eventType));

            body.put("country", JsonStrings.toJsonValue(MocaaDevice.getCountryCode()));
            body.put("language", JsonStrings.toJsonValue( MocaaDevice.getLanguageCode()));
            body.put("os_type", JsonStrings.toJsonValue(MocaaDevice.getOSType()));
            body.put("device_model", JsonStrings.toJsonValue(MocaaDevice.getModelName()));
            body.put("local_time", JsonStrings.toJsonValue(MocaaDevice.getLocalTime()));
            body.put("time_zone", JsonStrings.toJsonValue(MocaaDevice.getTimezone()));
            body.put("os_version", JsonStrings.toJsonValue(MocaaDevice.getOSVersion()));
            body.put("app_version", JsonStrings.toJsonValue(MocaaDevice.getAppVersion(activity)));
            body.put("sdk_version", JsonStrings.toJsonValue(SDK_VERSION));
            // Empty unless MocaaDevice.getUUID has run earlier in this process.
            body.put("uuid", JsonStrings.toJsonValue(MocaaDevice.getCachedUUID()));
            body.put("pin_id",  JsonStrings.toJsonValue(sdk.getLoginToken()));
            // Added as a raw number, not through toJsonValue.
            body.put("game_account_no", sdk.getGameAccountNo());

            sdk.startBannerLogTask(activity, body,
                    "1001",
                    "1001",
                    listener);
        } catch (JSONException ignored){}
    }


    /**
     * Message upload
     * @param activity Calling activity
     * @param url Message file URL
     * @param euCode EU Code
     * @param listener SDK Result Callback listener
     */
    public static void uploadBinary(Activity activity, String url, String euCode, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().startUploadBinaryTask(activity, url, euCode, listener);
    }


    /**
     * Push Notification wake lock 유지 시간 설정
     * @param timeMilliSec wake lock 유지 시간(millisecond 단위)
     */
    public static void setPushNotificationWakeUpDurationTime(int timeMilliSec){
        // Duration in milliseconds, forwarded unchanged.
        GcmIntentService.setWakeLockTimeout(timeMilliSec);
    }

    /**
     * Get CS Header
     * @return CS WebView request headers
     */
    public static Map<String, String> getCSWebViewHeader() {
        MocaaController sdk = MocaaSDK.getSdk();
        // Headers are keyed by the constants declared below the method.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(kHEADER_KEY_SERVICE_CODE, sdk.getSettings().getServiceCode());
        header.put(kHEADER_KEY_PIN_ID, sdk.getLoginToken());
        header.put(kHEADER_KEY_UUID, MocaaDevice.getCachedUUID());
        // The stored access token is sent with a "Bearer " prefix.
        header.put(kHEADER_KEY_AUTHORIZATION, "Bearer " + sdk.getSettings().getAccessToken());
        // Account number 0 is sent as an empty string before encoding.
        String accountNo = sdk.getGameAccountNo() != 0 ? Integer.toString(sdk.getGameAccountNo()) : "";
        header.put(kHEADER_KEY_GAME_ACCOUNT_NO, CodecUtil.toHeaderValue(CodecUtil.encode(accountNo)));
        header.put(kHEADER_KEY_STORE_TYPE, sdk.getSettings().getStoreType());
        return header;
    }

    private static final String kHEADER_KEY_SERVICE_CODE = "X-WELBELOR-ServiceCode";
    private static final String kHEADER_KEY_PIN_ID = "X-WELBELOR-PinId";
    private static final String kHEADER_KEY_UUID = "X-WELBELOR-UUID";
    private static final String kHEADER_KEY_AUTHORIZATION = "X-WELBELOR-Authorization";
    private static final String kHEADER_KEY_GAME_ACCOUNT_NO = "X-WELBELOR-GameAccountNo";
    private static final String kHEADER_KEY_STORE_TYPE = "X-WELBELOR-StoreType";

    /**
     * 알파모드 설정여부
     */
    public static boolean isServerAlphaMode(){
        return "SERVER_ALPHA".equals(MocaaSDK.getSdk().getSettings().getServerMode());

    }

    /**
     * Connect Play Game Server
     * @param activity Calling activity
     */
    public static void connectPlayGameService(Activity activity,final MocaaListener.ApiListener listener) {
        // The result arrives through the listener after the sign-in chain ends.
        MocaaSDK.getSdk().connectGooglePlay(activity, listener);
    }

    /**
     * Disconnect Play Game Server
     * @param activity Calling activity
     */
    public static void disconnectPlayGameService(Activity activity, MocaaListener.ApiListener listener) {
        MocaaSDK.getSdk().disconnectGooglePlay(activity, listener);
    }

    /**
     * Check connecting Play Game Service
     * @return boolean isConnecting
     */
    public static boolean isConnectedPlayGameService() {
        return MocaaSDK.getSdk().isGooglePlayConnected();
    }

    /**
     * Whether the Play Game Service login is saved in the settings.
     * @param activity Calling activity
     * @return boolean usePlayGameService
     */
    public static boolean usePlayGameService(Activity activity){
        // The flag is set only after a server sign-in returns OK and cleared only after a server
        // sign-out returns OK.
        return MocaaSDK.getSdk().getSettings().isUsePlayGameService();
    }

    public static GoogleApiClient getGoogleApiClient() {
        return MocaaSDK.getSdk().getGoogleApiClient();
    }

}
