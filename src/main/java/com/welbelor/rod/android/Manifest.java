/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.welbelor.rod.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welbelor.rod.android.permission.C2D_MESSAGE";
    }
}
