// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException.
// The stand-ins never need a repair, so nothing throws it; it exists for the callers' catch clauses.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String msg) {
        super(msg);
    }
}
