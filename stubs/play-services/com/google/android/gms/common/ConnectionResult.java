// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome of a
// connection attempt. The stand-in client always connects, so only the type and its code are needed.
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

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
