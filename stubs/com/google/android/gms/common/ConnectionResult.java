/*
 * Stand-in for Google Play services' common API: the result of connecting to Play services. Here
 * connecting always succeeds, so the app only ever compares against SUCCESS.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
