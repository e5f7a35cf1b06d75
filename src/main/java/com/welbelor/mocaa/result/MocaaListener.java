/*
 * Groups the SDK's callback interfaces as nested types of one holder class. Each has a single
 * method, onResult or onClosed, except CouponListener, which declares both and so cannot be
 * written as a lambda.
 */
package com.welbelor.mocaa.result;

import java.util.List;

/**
 * The callbacks through which the SDK hands its results back to the caller.
 */
public class MocaaListener {

    public interface InitializeListener {
        void onResult(MocaaResult result, boolean isMaintenance, String message);
    }

    public interface ApiListener {
        void onResult(MocaaApiResult result);
    }

    public interface LoginApiListener {
        /**
         * LoginTask calls this after the platform login with the provider's user id and email;
         * both stay null when no provider existed or the provider's sign-in failed, because finish
         * runs before they are stored.
         */
        void onResult(MocaaApiResult result, String partnerUserId, String partnerEmail);
    }

    public interface SetBillingStoreListener {
        void onResult(MocaaResult result);
    }

    public interface PurchaseListener {
        void onResult(MocaaBillingResult result);
    }

    public interface UnconsumedListener {
        void onResult(MocaaResult result, List<MocaaBillingResult> unconsumedList);
    }

    public interface PopupListener {
        void onClosed();
    }

    public interface CouponListener {
        void onClosed();

        void onResult(MocaaCouponResult result);
    }

    public interface LoginResultListener {
        /**
         * Providers answer LoginTask through this; the Facebook callbacks pass null ids with an
         * error result.
         */
        void onResult(MocaaAuthResult result, String partnerUserId, String partnerEmail);
    }

    public interface LogoutResultListener {
        void onResult(MocaaAuthResult result);
    }

    public interface DisconnectResultListener {
        void onResult(MocaaAuthResult result);
    }

    public interface PushRegistListener {
        void onResult(MocaaResult result, String registrationId);
    }
}
