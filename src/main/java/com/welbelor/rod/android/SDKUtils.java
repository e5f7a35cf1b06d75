/*
 * Static UI helpers: alert dialogs that show an SDK result's description, and one shared progress
 * dialog that is started and stopped across calls. The dialog is kept in a static field, so at
 * most one tracked indicator exists. It holds the Activity it was created with until it is
 * stopped. Like the alerts, it has to be shown on the UI thread.
 */
package com.welbelor.rod.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaBillingResult;

public class SDKUtils {

    /**
     * The tracked indicator, or null when none is showing; while set, it keeps its Activity
     * reachable.
     */
    private static ProgressDialog sDialog = null;

    public static void showAlertMessage(final Activity activity, final String message) {

        CharSequence title = "Api Result";
        CharSequence label = "Close";

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle(title);
        // A null listener means the Close button only dismisses the dialog.
        dlgAlert.setPositiveButton(label, null);

        AlertDialog alert = dlgAlert.create();
        alert.show();
    }

    /**
     * The three overloads differ only in the result type; each shows that result's
     * toResultDescription in the same alert.
     */
    public static void showApiResult(final Activity activity, MocaaApiResult result) {
        String message = result.toResultDescription();
        showAlertMessage(activity, message);
    }

    public static void showApiResult(final Activity activity, MocaaAuthResult result) {
        String message = result.toResultDescription();
        showAlertMessage(activity, message);
    }

    public static void showApiResult(final Activity activity, MocaaBillingResult result) {
        String message = result.toResultDescription();
        showAlertMessage(activity, message);
    }

    /**
     * Cancels the tracked dialog and replaces it with a new non-cancelable one, which
     * stopWaitingIndicator cancels.
     */
    public static void startWaitingIndicator(final Activity activity) {
        if ( null != sDialog ) {
            sDialog.cancel();
        }

        sDialog = new ProgressDialog(activity);
        sDialog.setMessage("Please wait...");
        sDialog.setCancelable(false);
        sDialog.show();
    }

    /**
     * With no indicator tracked this does nothing; otherwise it cancels the indicator and forgets
     * it, so the next start creates a fresh one.
     */
    public static void stopWaitingIndicator() {
        if ( null != sDialog ) {
            sDialog.cancel();
            sDialog = null;
        }
    }
}
