// Stand-in for Google Play services' com.google.android.gms.common.api.CommonStatusCodes: the status codes
// the other stand-ins report.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private CommonStatusCodes() {
    }
}
