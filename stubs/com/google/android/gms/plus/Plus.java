// Stand-in for Google Play services' Plus, written from the app's callers: the API and scope the
// client is built with, and AccountApi naming the account the connected client signed in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public interface Account {
        String getAccountName(GoogleApiClient client);
        void clearDefaultAccount(GoogleApiClient client);
        void revokeAccessAndDisconnect(GoogleApiClient client);
    }

    public static final Account AccountApi = new Account() {
        @Override public String getAccountName(GoogleApiClient client) { return client.getAccountName(); }
        @Override public void clearDefaultAccount(GoogleApiClient client) { }
        @Override public void revokeAccessAndDisconnect(GoogleApiClient client) { client.disconnect(); }
    };

    private Plus() { }
}
