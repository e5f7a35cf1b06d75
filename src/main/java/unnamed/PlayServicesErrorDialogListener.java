package unnamed;

import android.content.DialogInterface;

/**
 * Cancelling the Play Services error dialog fails the pending Google login with 100202.
 */
class PlayServicesErrorDialogListener implements DialogInterface.OnCancelListener {
    final GooglePlusAuthProvider provider;

    PlayServicesErrorDialogListener(GooglePlusAuthProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (provider.listener != null)
            provider.finishLogin(false, 100202, null);
    }
}
