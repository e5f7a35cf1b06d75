/*
 * String constants shared by the SDK: package-private preference key names, login type names,
 * partner codes, banner event names and type codes, and the intent extra key for push data.
 */
package com.welbelor.mocaa;

public class MocaaConst {

    /**
     * These keys are package-private, visible only inside com.welbelor.mocaa.
     */
    static final String kLAST_LOGIN_AUTH = "LAST_LOGIN_AUTH";
    static final String kPUSH_REGIST = "PUSH_REGIST";
    static final String kDEVICE_TOKEN = "DEVICE_TOKEN";
    static final String kEXPIRE_TIME = "EXPIRE_TIME";
    static final String kACCESS_TOKEN = "ACCESS_TOKEN";
    static final String kREFRESH_TOKEN = "REFRESH_TOKEN";
    static final String kUSE_PLAY_GAME_SERVICE = "USE_PLAY_GAME_SERVICE";

    /**
     * Private constructor; the class only holds constants and is never instantiated.
     */
    private MocaaConst() {}

    /**
     * Login type names, one per supported sign-in service.
     */
    public static final String kLOGIN_WELBELOR = "WELBELOR";
    public static final String kLOGIN_WELBELOR_CBT = "WELBELOR_CBT";
    public static final String kLOGIN_WELBELOR_GUEST = "GUEST";
    public static final String kLOGIN_WELBELOR_GLOBAL = "WELBELOR_GLOBAL";
    public static final String kLOGIN_TWITTER = "TWITTER";
    public static final String kLOGIN_FACEBOOK = "FACEBOOK";
    public static final String kLOGIN_GOOGLE_PLUS = "GOOGLE_PLUS";
    public static final String kLOGIN_NAVER = "NAVER";
    public static final String kLOGIN_KAKAO = "KAKAO";

    /**
     * Partner codes sent per login service; AuthForGooglePlus returns the Google Plus one from
     * getPartnerCode.
     */
    public static final String kPARTNER_CODE_WELBELOR_CBT = "PTN000";
    public static final String kPARTNER_CODE_WELBELOR = "PTN001";
    public static final String kPARTNER_CODE_FACEBOOK = "PTN002";
    public static final String kPARTNER_CODE_NAVER = "PTN003";
    public static final String kPARTNER_CODE_GOOGLEPLUS = "PTN004";
    public static final String kPARTNER_CODE_TWITTER = "PTN005";
    public static final String kPARTNER_CODE_KAKAOTALK = "PTN006";
    public static final String kPARTNER_CODE_WELBELOR_GUEST = "PTN007";
    public static final String kPARTNER_CODE_WELBELOR_GLOBAL = "PTN008";

    /**
     * Banner event names for view, close and link actions.
     */
    public static final String kBANNER_EVENT_TYPE_VIEW = "view";
    public static final String kBANNER_EVENT_TYPE_CLOSE = "close";
    public static final String kBANNER_EVENT_TYPE_LINK = "link";

    /**
     * Banner content types, image or HTML.
     */
    public static final String kBANNER_TYPE_IMAGE = "BNT001";
    public static final String kBANNER_TYPE_HTML = "BNT002";

    /**
     * Extra key under which GcmIntentService stores the push_no bundle in the launcher intent.
     */
    public static final String kPUSH_NOTIFICATION_EXTRA_BUNDLE = "WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE";
}
