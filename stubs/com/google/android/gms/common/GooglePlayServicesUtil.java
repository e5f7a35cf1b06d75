// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil).
// The stand-ins are the service and always present; the error dialog names the code it is given.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode).create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
