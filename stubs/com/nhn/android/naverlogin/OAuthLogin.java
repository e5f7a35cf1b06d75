// Stand-in for the Naver login SDK's OAuthLogin: Naver sign-in. The user is the Naver account the
// device holds (AccountManager type "com.nhn.android.naveraccount"); with none the login fails.
// Tokens are derived from that account and the client, kept in private preferences as the SDK keeps
// them; the stand-in server's profile API reads the account back from the access token.
package com.nhn.android.naverlogin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private String clientId;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void setMarketLinkWorking(boolean working) {
    }

    public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
        this.clientId = clientId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("NaverOAuthLoginPreferenceData", Context.MODE_PRIVATE);
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString("ACCESS_TOKEN", null);
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("REFRESH_TOKEN", null);
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.nhn.android.naveraccount");
        final boolean success = accounts.length > 0 && clientId != null;
        if (success) {
            String grant = Base64.encodeToString((accounts[0].name + ":" + clientId).getBytes(),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs(activity).edit().putString("ACCESS_TOKEN", "AAAA" + grant).putString("REFRESH_TOKEN", "RRRR" + grant).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handler.run(success);
            }
        });
    }

    public void logout(Context context) {
        prefs(context).edit().remove("ACCESS_TOKEN").remove("REFRESH_TOKEN").commit();
    }

    public boolean logoutAndDeleteToken(Context context) {
        logout(context);
        return true;
    }
}
