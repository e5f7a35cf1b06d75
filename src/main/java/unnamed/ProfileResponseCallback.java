/*
 * Reports a NaverAuthProvider login from the profile reply. When parseProfile finds both an id and
 * an email, it marks the provider Authenticated and passes both to the listener. Otherwise it
 * reports 100203 with nulls; the HTTP code and exception are not read.
 */
package unnamed;

import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

class ProfileResponseCallback implements HttpRequest.ResponseCallback {
    final NaverAuthProvider provider;
    private final MocaaListener.LoginResultListener listener;

    ProfileResponseCallback(NaverAuthProvider provider, MocaaListener.LoginResultListener listener) {
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public void onResult(int resultCode, String response, Exception ex) {
        if (provider.parseProfile(response)) {
            provider.setStatus(AuthProvider.AuthStatus.Authenticated);
            listener.onResult(MocaaAuthResult.resultFromSuccess(), provider.getUserId(), provider.getEmail());
        } else {
            listener.onResult(MocaaAuthResult.resultFromErrorCode(100203), null, null);
        }
    }
}
