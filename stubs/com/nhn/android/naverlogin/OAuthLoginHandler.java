// Stand-in for the Naver login SDK's OAuthLoginHandler: told on the main thread whether the login
// ended with a token.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
