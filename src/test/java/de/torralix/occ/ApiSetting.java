package de.torralix.occ;

/** For tests: points the SDK at the stand-in server that a test started on a free port. */
public final class ApiSetting {

    private ApiSetting() {
    }

    public static void pointAt(String baseUrl) {
        Api.getInstance().setBaseUrl(baseUrl);
    }
}
