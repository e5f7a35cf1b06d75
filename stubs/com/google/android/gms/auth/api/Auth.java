// Stand-in for Google Sign-In (com.google.android.gms.auth.api.Auth): the sign-in screen's intent names the
// account the client signed in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");

    public static final class GoogleSignInApi {
        public static Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .putExtra("authAccount", client.account(GOOGLE_SIGN_IN_API).name);
        }
    }
}
