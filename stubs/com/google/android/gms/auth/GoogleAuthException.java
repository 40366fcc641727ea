// Stand-in for Google Play services' GoogleAuthException, written from the app's callers.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) { super(message); }
}
