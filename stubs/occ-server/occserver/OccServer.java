/*
 * Stand-in for the car-sharing platform's server (which cannot be had): a small in-memory
 * replacement on the JDK's HTTP server and Jackson. It answers the requests of the SDK's Api
 * (protocol: /api/v1, see ROUTES.md of the project) and serves the plain web pages the app opens.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main class: starts the server, routes each request to the handler of its area and writes the
 * answer (JSON, HTML, an uploaded file, or 204 for a null result).
 */
public class OccServer {

    /** A request handler; returns a JsonNode, an Html page, an Upload, or null (204). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Plain HTML answer. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    final Db db = new Db();
    int port;
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    /** Starts the server on the loopback address and the given port (0 picks a free one). */
    public static OccServer start(int port) throws IOException {
        OccServer s = new OccServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.port = s.http.getAddress().getPort();
        s.http.setExecutor(Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "occ-server");
                t.setDaemon(true);
                return t;
            }
        }));
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.inFlight.incrementAndGet();
                try {
                    s.awaitRelease();
                    s.dispatch(ex);
                } finally {
                    s.inFlight.decrementAndGet();
                }
            }
        });
        new AccountArea(s).register();
        new CarArea(s).register();
        new SearchArea(s).register();
        new RentalArea(s).register();
        new SocialArea(s).register();
        new PageArea(s).register();
        s.http.start();
        return s;
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return "http://localhost:" + port;
    }

    private final Object gate = new Object();
    private boolean held;

    /**
     * For the test host: while held, requests wait before they are answered (at most 5 s), as a real network is
     * slower than the first frame of a screen that sends them.
     */
    public void hold(boolean hold) {
        synchronized (gate) {
            held = hold;
            gate.notifyAll();
        }
    }

    private void awaitRelease() {
        long end = System.currentTimeMillis() + 5000;
        synchronized (gate) {
            while (held && System.currentTimeMillis() < end) {
                try {
                    gate.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Whether a request is being answered right now. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Forgets everything stored (users, sessions, cars, ...). */
    public void reset() {
        synchronized (db) {
            db.clear();
            Json.aheadHours = 0;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        OccServer s = start(port);
        System.out.println("Stand-in car-sharing server on " + s.getBaseUrl());
    }

    /** Adds a route; "{x}" in the path matches one path segment, handed over in Req.arg(i). */
    void route(String method, String path, Handler h) {
        String regex = path.replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Route found = null;
            Matcher m = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Matcher mm = r.pattern.matcher(path);
                if (mm.matches()) {
                    pathKnown = true;
                    if (r.method.equals(ex.getRequestMethod())) {
                        found = r;
                        m = mm;
                        break;
                    }
                }
            }
            if (found == null) {
                throw new ApiError(pathKnown ? 405 : 404, "not_found", "Diese Adresse gibt es nicht.");
            }
            Req req = new Req(ex, this, m);
            synchronized (db) {
                RentalArea.tick(db);
                result = found.handler.handle(req);
            }
        } catch (ApiError e) {
            status = e.status;
            result = ex.getRequestURI().getPath().startsWith("/api/") ? e.toJson()
                    : PageArea.page("Fehler " + e.status, "<p>" + PageArea.esc(e.getMessage()) + "</p>");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = new ApiError(500, "server_error", "Interner Fehler: " + e).toJson();
        }
        byte[] body;
        String type;
        if (result == null) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        } else if (result instanceof Html) {
            type = "text/html; charset=utf-8";
            body = ((Html) result).text.getBytes(StandardCharsets.UTF_8);
        } else if (result instanceof Db.Upload) {
            type = ((Db.Upload) result).contentType;
            body = ((Db.Upload) result).data;
        } else {
            type = "application/json; charset=utf-8";
            body = Json.M.writeValueAsBytes((JsonNode) result);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
