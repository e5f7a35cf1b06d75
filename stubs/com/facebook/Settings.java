// Stand-in for the Facebook SDK's Settings: keeps the application context the stand-in session reads
// the device's Facebook account from.
package com.facebook;

import android.content.Context;

public final class Settings {
    static Context context;

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext();
    }
}
