// Stand-in for Google Play services' ConnectionResult, written from the app's callers: why a connection failed and,
// when the user can fix it, the intent that does.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() { return errorCode; }
    public boolean isSuccess() { return errorCode == SUCCESS; }
    public boolean hasResolution() { return resolution != null; }
    public PendingIntent getResolution() { return resolution; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    @Override public String toString() { return "ConnectionResult{statusCode=" + errorCode + ", resolution=" + resolution + "}"; }
}
