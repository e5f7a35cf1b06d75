package com.welbelor.mocaa.client;

import android.text.TextUtils;
import android.util.Log;

/**
 * 모바일 플랫폼 로그인 타입을 나타냅니다.<br>
 */

public enum LoginProviderType {

    /**
     * 로그인 프로바이더 종류가 정의되어있지 않은 것을 의미합니다.
     */
    NULL("", ""),

    /**
     * 회원제 로그인
     */
    WELBELOR("WELBELOR","PTN001"),

    /**
     * 네이버를 연동해서 로그인 하는 방법을 의미합니다.
     */
    NAVER("NAVER","PTN003"),

    /**
     * 구글플러스를 연동해서 로그인 하는 방법을 의미합니다
     */
    GOOGLE_PLUS("GOOGLE_PLUS","PTN004"),

    /**
     * 페이스북을 연동해서 로그인 하는 방법을 의미합니다.
     */
    FACEBOOK("FACEBOOK","PTN002"),

    /**
     * 카카오를 연동해서 로그인 하는 방법을 의미합니다.
     */
    KAKAO("KAKAO","PTN006"),

    /**
     * 트위터를 연동해서 로그인 하는 방법을 의미합니다.
     */
    TWITTER("TWITTER","PTN005"),

    /**
     * 웹젠 회원제 CBT API를 사용하는 방법을 의미합니다.
     */
    WELBELOR_CBT("WELBELOR_CBT","PTN000"),

    /**
     * 웹젠 글로벌 회원제로 로그인 하는 방법을 의미합니다.
     */
    WELBELOR_GLOBAL("WELBELOR_GLOBAL","PTN008"),

    /**
     * 게스트로 로그인 하는 방법을 의미합니다.
     */
    GUEST("GUEST","PTN007");

    /**
     * Key name that tells providers apart. For every type except NULL it matches the constant's
     * name, so parse can read it back.
     */
    private String mLoginTypeKeyName;

    /**
     * Provider code. parse accepts this in place of the key name.
     */
    private String mLoginTypeCodeName;


    /**
     * 로그인 프로바이더의 키값을 나타냅니다. 각각의 로그인 프로바이더를 구분하기 위한 키값입니다.
     *
     * @return 로그인 프로바이더의 키값
     */
    public String getLoginTypeKeyName() {
        return mLoginTypeKeyName;
    }
    /**
     * 로그인 프로바이더의 코드값을 나타냅니다. 각각의 로그인 프로바이더를 코드값을 나타냅니다.
     *
     * @return 로그인 프로바이더의 코드값
     */
    public String getLoginTypeCodeName() {
        return mLoginTypeCodeName;
    }
    LoginProviderType(String pLoginTypeKeyName, String pLoginTypeCodeName) {
        mLoginTypeKeyName = pLoginTypeKeyName;
        mLoginTypeCodeName = pLoginTypeCodeName;
    }

    /**
     * Accepts either a key name or a code, e.g. "KAKAO" and "PTN006" both give KAKAO. Null, empty
     * and "NULL" give NULL. Any other string is logged and also gives NULL, so callers cannot tell
     * an unknown value from an absent one.
     */
    public static LoginProviderType parse(String pLoginType) {
        LoginProviderType retType = NULL;

        if ("WELBELOR".equals(pLoginType) || "PTN001".equals(pLoginType)) {
            retType = WELBELOR;
        } else if ("NAVER".equals(pLoginType) || "PTN003".equals(pLoginType)) {
            retType = NAVER;
        } else if ("GOOGLE_PLUS".equals(pLoginType) || "PTN004".equals(pLoginType)) {
            retType = GOOGLE_PLUS;
        } else if ("FACEBOOK".equals(pLoginType) || "PTN002".equals(pLoginType)) {
            retType = FACEBOOK;
        } else if ("KAKAO".equals(pLoginType) || "PTN006".equals(pLoginType)) {
            retType = KAKAO;
        } else if ("TWITTER".equals(pLoginType) || "PTN005".equals(pLoginType)) {
            retType = TWITTER;
        } else if ("WELBELOR_CBT".equals(pLoginType) || "PTN000".equals(pLoginType)) {
            retType = WELBELOR_CBT;
        } else if ("WELBELOR_GLOBAL".equals(pLoginType) || "PTN008".equals(pLoginType)) {
            retType = WELBELOR_GLOBAL;
        } else if ("GUEST".equals(pLoginType)|| "PTN007".equals(pLoginType)) {
            retType = GUEST;
        } else if (TextUtils.isEmpty(pLoginType) || pLoginType.equals("NULL")) {
            retType = NULL;
        } else {
            Log.e("LoginProviderType.parse can't convert string", pLoginType);
        }

        return retType;
    }
}
