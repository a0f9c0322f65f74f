// Stand-in for Google Play services' com.google.android.gms.common.api.Api: names one API a
// GoogleApiClient is built with (Auth.GOOGLE_SIGN_IN_API, LocationServices.API, Places.GEO_DATA_API).
// O is the type of the options the API is added with (NoOptions when it takes none).
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
