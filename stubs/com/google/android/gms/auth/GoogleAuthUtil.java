// Stand-in for Google Play services' GoogleAuthUtil, written from the app's callers: hands out an
// OAuth token for the account and scope, made up locally (the same for the same account and scope
// within a process). No account, or one other than the setting names (GoogleApiClient's
// brinono.google.account), is an auth error.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String SALT = UUID.randomUUID().toString();

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String known = System.getProperty(GoogleApiClient.ACCOUNT_PROPERTY, "user@example.com");
        if (accountName == null || !accountName.equals(known == null ? null : known.trim())) {
            throw new GoogleAuthException("BadUsername");
        }
        return "ya29." + UUID.nameUUIDFromBytes((SALT + accountName + "|" + scope).getBytes(StandardCharsets.UTF_8));
    }

    private GoogleAuthUtil() { }
}
