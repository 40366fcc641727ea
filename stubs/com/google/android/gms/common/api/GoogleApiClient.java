// Stand-in for Google Play services' GoogleApiClient, written from the app's callers. There is no
// Play services app here: connect() signs in the account a setting names (system property
// brinono.google.account, default user@example.com) and calls onConnected on the main looper; an
// empty setting means no account, and the callbacks get onConnectionFailed(SIGN_IN_REQUIRED).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

    public static final String ACCOUNT_PROPERTY = "brinono.google.account";

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); return this; }
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); return this; }
        public Builder addApi(Api api) { apis.add(api); return this; }
        public Builder addScope(Scope scope) { scopes.add(scope); return this; }

        /**
         * Builds even when no API was added, unlike Play services, whose build throws an
         * IllegalArgumentException asking for addApi.
         */
        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private final List<Scope> scopes;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private String accountName;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = new ArrayList<>(b.callbacks);
        failedListeners = new ArrayList<>(b.failedListeners);
        apis = Collections.unmodifiableList(new ArrayList<>(b.apis));
        scopes = Collections.unmodifiableList(new ArrayList<>(b.scopes));
    }

    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        handler.post(finishConnect);
    }

    private final Runnable finishConnect = new Runnable() {
        @Override public void run() {
            if (state != CONNECTING) return;
            String account = System.getProperty(ACCOUNT_PROPERTY, "user@example.com");
            if (account == null || account.trim().isEmpty()) {
                state = DISCONNECTED;
                // The failure carries no resolution, so hasResolution is false and
                // startResolutionForResult does nothing, whereas Play services gives a sign-in
                // failure a resolution that lets the user pick an account.
                ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
                for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) l.onConnectionFailed(result);
                return;
            }
            accountName = account.trim();
            state = CONNECTED;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                if (state != CONNECTED) break;
                c.onConnected(null);
            }
        }
    };

    public void disconnect() {
        handler.removeCallbacks(finishConnect);
        state = DISCONNECTED;
        accountName = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() { return state == CONNECTED; }
    public boolean isConnecting() { return state == CONNECTING; }

    public Context getContext() { return context; }
    public List<Api> getApis() { return apis; }
    public List<Scope> getScopes() { return scopes; }

    /** The signed-in account while connected (used by Plus.AccountApi). */
    public String getAccountName() {
        if (state != CONNECTED) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return accountName;
    }
}
