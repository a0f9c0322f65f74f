// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException.
// The stand-ins are always available, so nothing throws it; it exists for the callers' catch clauses.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
