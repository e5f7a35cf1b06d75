// Stand-in for Google Play services' token service (com.google.android.gms.auth.GoogleAuthUtil): issues a
// token for a Google account the device holds, derived from the account name and the scope
// ("oauth2:server:client_id:..." gives the server auth code the same way). Blocking, so not on the main thread.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        for (Account a : AccountManager.get(context).getAccountsByType("com.google"))
            if (a.name.equals(accountName))
                return tokenFor(accountName, scope);
        throw new GoogleAuthException("BadUsername");
    }

    /** The token the account gets for the scope (the stand-in server can check a token with it). */
    public static String tokenFor(String accountName, String scope) {
        return "gt." + GoogleApiClient.idOf(scope + "|" + accountName);
    }
}
