/*
 * Makes a fresh provider for each call: it reads the type's bundle from the settings, picks the
 * class by type, and calls initialize before returning it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.welbelor.mocaa.AuthForGooglePlus;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.client.LoginProviderType;

/**
 * Builds the provider of a login type from the settings' bundle of that type and initializes it.
 * Types without a provider (KAKAO, TWITTER, NULL) give null.
 */
final class LoginProviderFactory {

    static AuthProvider create(Activity activity, LoginProviderType type) {
        Bundle config = MocaaSDK.getSdk().getSettings().getAuthBundle(type);
        // A missing bundle is replaced by an empty one, so every getString below gives null
        // instead of throwing.
        if (config == null) {
            config = new Bundle();
        }
        // These three keys are used only by the three account types below; other types ignore
        // them.
        String clientId = config.getString("WELBELOR_CLIENT_ID");
        String clientSecret = config.getString("WELBELOR_CLIENT_SECRET");
        String callbackUrl = config.getString("WELBELOR_CLIENT_CALLBACK_URL");

        AuthProvider provider;
        switch (type) {
            case GUEST:
                provider = new GuestAuthProvider(MocaaDevice.getUUID(activity));
                break;
            case WELBELOR:
                provider = new AccountAuthProvider(clientId, clientSecret, callbackUrl);
                break;
            case WELBELOR_GLOBAL:
                provider = new GlobalAuthProvider(clientId, clientSecret, callbackUrl);
                break;
            case WELBELOR_CBT:
                provider = new WelbelorCbtAuthenticator(clientId, clientSecret, callbackUrl);
                break;
            case NAVER:
                // Naver reads its own four keys from the same bundle.
                provider = new NaverAuthProvider(config.getString("NAVER_CLIENT_ID"), config.getString("NAVER_CLIENT_SECRET"),
                        config.getString("NAVER_CLIENT_CALLBACK_URL"), config.getString("NAVER_CLIENT_NAME"));
                break;
            case FACEBOOK:
                provider = new FacebookAuthProvider();
                break;
            case GOOGLE_PLUS:
                // GOOGLE_PLUS and FACEBOOK are built without any value from the bundle.
                provider = new AuthForGooglePlus();
                break;
            default:
                // Returning here skips initialize, so unmatched types give null and LoginTask then
                // fails with 100201.
                return null;
        }
        // initialize runs once on each new provider, before any caller can use it.
        provider.initialize(activity);
        return provider;
    }
}
