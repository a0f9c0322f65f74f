package de.torralix.occ;

/** For tests: points the SDK at the stand-in server that a test started on a free port. */
public final class ApiSetting {

    private ApiSetting() {
    }

    public static void pointAt(String baseUrl) {
        Api.getInstance().setBaseUrl(baseUrl);
        // Connections kept open to an earlier test's server (which may have had the same port) are gone.
        com.squareup.okhttp.ConnectionPool pool = client().getConnectionPool();
        (pool != null ? pool : com.squareup.okhttp.ConnectionPool.getDefault()).evictAll();
    }

    /** Whether a request the SDK sent is still on its way (sent, or its answer not yet posted to the main thread). */
    public static boolean busy() {
        com.squareup.okhttp.Dispatcher dispatcher = client().getDispatcher();
        return dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount() > 0;
    }

    private static com.squareup.okhttp.OkHttpClient client() {
        try {
            java.lang.reflect.Field client = Api.class.getDeclaredField("mClient");
            client.setAccessible(true);
            return (com.squareup.okhttp.OkHttpClient) client.get(Api.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
