package com.welbelor.mocaa.client;

import android.text.TextUtils;
import android.util.Log;

import com.welbelor.mocaa.MocaaConst;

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
    WELBELOR(MocaaConst.kLOGIN_WELBELOR, MocaaConst.kPARTNER_CODE_WELBELOR),

    /**
     * 네이버를 연동해서 로그인 하는 방법을 의미합니다.
     */
    NAVER(MocaaConst.kLOGIN_NAVER, MocaaConst.kPARTNER_CODE_NAVER),

    /**
     * 구글플러스를 연동해서 로그인 하는 방법을 의미합니다
     */
    GOOGLE_PLUS(MocaaConst.kLOGIN_GOOGLE_PLUS, MocaaConst.kPARTNER_CODE_GOOGLEPLUS),

    /**
     * 페이스북을 연동해서 로그인 하는 방법을 의미합니다.
     */
    FACEBOOK(MocaaConst.kLOGIN_FACEBOOK, MocaaConst.kPARTNER_CODE_FACEBOOK),

    /**
     * 카카오를 연동해서 로그인 하는 방법을 의미합니다.
     */
    KAKAO(MocaaConst.kLOGIN_KAKAO, MocaaConst.kPARTNER_CODE_KAKAOTALK),

    /**
     * 트위터를 연동해서 로그인 하는 방법을 의미합니다.
     */
    TWITTER(MocaaConst.kLOGIN_TWITTER, MocaaConst.kPARTNER_CODE_TWITTER),

    /**
     * 웹젠 회원제 CBT API를 사용하는 방법을 의미합니다.
     */
    WELBELOR_CBT(MocaaConst.kLOGIN_WELBELOR_CBT, MocaaConst.kPARTNER_CODE_WELBELOR_CBT),

    /**
     * 웹젠 글로벌 회원제로 로그인 하는 방법을 의미합니다.
     */
    WELBELOR_GLOBAL(MocaaConst.kLOGIN_WELBELOR_GLOBAL, MocaaConst.kPARTNER_CODE_WELBELOR_GLOBAL),

    /**
     * 게스트로 로그인 하는 방법을 의미합니다.
     */
    GUEST(MocaaConst.kLOGIN_WELBELOR_GUEST, MocaaConst.kPARTNER_CODE_WELBELOR_GUEST);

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

        if (MocaaConst.kLOGIN_WELBELOR.equals(pLoginType) || MocaaConst.kPARTNER_CODE_WELBELOR.equals(pLoginType)) {
            retType = WELBELOR;
        } else if (MocaaConst.kLOGIN_NAVER.equals(pLoginType) || MocaaConst.kPARTNER_CODE_NAVER.equals(pLoginType)) {
            retType = NAVER;
        } else if (MocaaConst.kLOGIN_GOOGLE_PLUS.equals(pLoginType) || MocaaConst.kPARTNER_CODE_GOOGLEPLUS.equals(pLoginType)) {
            retType = GOOGLE_PLUS;
        } else if (MocaaConst.kLOGIN_FACEBOOK.equals(pLoginType) || MocaaConst.kPARTNER_CODE_FACEBOOK.equals(pLoginType)) {
            retType = FACEBOOK;
        } else if (MocaaConst.kLOGIN_KAKAO.equals(pLoginType) || MocaaConst.kPARTNER_CODE_KAKAOTALK.equals(pLoginType)) {
            retType = KAKAO;
        } else if (MocaaConst.kLOGIN_TWITTER.equals(pLoginType) || MocaaConst.kPARTNER_CODE_TWITTER.equals(pLoginType)) {
            retType = TWITTER;
        } else if (MocaaConst.kLOGIN_WELBELOR_CBT.equals(pLoginType) || MocaaConst.kPARTNER_CODE_WELBELOR_CBT.equals(pLoginType)) {
            retType = WELBELOR_CBT;
        } else if (MocaaConst.kLOGIN_WELBELOR_GLOBAL.equals(pLoginType) || MocaaConst.kPARTNER_CODE_WELBELOR_GLOBAL.equals(pLoginType)) {
            retType = WELBELOR_GLOBAL;
        } else if (MocaaConst.kLOGIN_WELBELOR_GUEST.equals(pLoginType)|| MocaaConst.kPARTNER_CODE_WELBELOR_GUEST.equals(pLoginType)) {
            retType = GUEST;
        } else if (TextUtils.isEmpty(pLoginType) || pLoginType.equals("NULL")) {
            retType = NULL;
        } else {
            Log.e("LoginProviderType.parse can't convert string", pLoginType);
        }

        return retType;
    }
}
