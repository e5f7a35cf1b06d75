// Stand-in for the Naver app store in-app purchase SDK's error types (com.naver.android.appstore.iap.NIAPHelperErrorType).
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NETWORK_ERROR("The store could not be reached."),
    SIGNATURE_VERIFICATION_ERROR("The purchase signature does not match."),
    PURCHASE_PROCESS_NOT_WORKED("The purchase could not be processed."),
    USER_NOT_LOGGED_IN("No Naver account is signed in on this device."),
    PRODUCT_ALREADY_OWNED("The product is owned and not consumed yet."),
    PRODUCT_NOT_OWNED("The product is not owned.");

    private final String details;

    NIAPHelperErrorType(String details) {
        this.details = details;
    }

    public String getErrorDetails() {
        return details;
    }
}
