// Stand-in for the Naver app store in-app purchase SDK's exception (com.naver.android.appstore.iap.NIAPHelperException).
package com.naver.android.appstore.iap;

public class NIAPHelperException extends Exception {
    public NIAPHelperException(NIAPHelperErrorType type) {
        super(type.getErrorDetails());
    }
}
