// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient).
// connect() signs in the Google account the device holds (AccountManager, type "com.google"); with none
// it fails with SIGN_IN_REQUIRED and a resolution that asks the user to add one. As with the service,
// the callbacks arrive later on the main looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Set<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private Account account;
    private boolean connecting;
    private int attempt;

    private GoogleApiClient(Builder b) {
        context = b.context;
        apis = b.apis;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public void connect() {
        if (connecting || account != null)
            return;
        connecting = true;
        final int mine = ++attempt;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mine != attempt)
                return; // disconnected meanwhile
            connecting = false;
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = accounts[0];
                for (ConnectionCallbacks c : new ArrayList<>(callbacks))
                    c.onConnected(null);
            } else {
                Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                        .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
                ConnectionResult failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                        PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners))
                    l.onConnectionFailed(failure);
            }
        });
    }

    public void disconnect() {
        attempt++;
        connecting = false;
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public Context getContext() {
        return context;
    }

    /** The signed-in account for a call of the given API; throws as the service does when it can't serve it. */
    public Account account(Api api) {
        if (!apis.contains(api))
            throw new IllegalStateException("GoogleApiClient is not configured to use " + api.name);
        if (account == null)
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return account;
    }

    /** A stable 21-digit id derived from the seed (account name, package name ...). */
    public static String idOf(String seed) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            BigInteger lim = BigInteger.TEN.pow(20);
            return new BigInteger(1, h).mod(lim).add(lim).toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
            this(context);
            addConnectionCallbacks(callbacks);
            addOnConnectionFailedListener(failed);
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return addApi(api);
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
