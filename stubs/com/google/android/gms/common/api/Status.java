// Stand-in for Google Play services' call status (com.google.android.gms.common.api.Status).
package com.google.android.gms.common.api;

public final class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == CommonStatusCodes.SUCCESS;
    }
}
