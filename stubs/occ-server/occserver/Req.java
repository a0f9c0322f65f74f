/*
 * Stand-in for the car-sharing platform's server: one incoming request with its parameters
 * (query string, urlencoded or multipart form body, files) and its session.
 */
package occserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {
    final HttpExchange ex;
    final OccServer server;
    final Db db;
    private final Matcher match;
    /** Form key -> values in the order sent (keys as sent, e.g. "car_types[]", "a[0][b]"). */
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<Db.Upload>> files = new LinkedHashMap<>();

    Req(HttpExchange ex, OccServer server, Matcher match) throws IOException {
        this.ex = ex;
        this.server = server;
        this.db = server.db;
        this.match = match;
        parseUrlencoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseUrlencoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The i-th "{x}" of the route's path, URL-decoded. */
    String arg(int i) {
        return decode(match.group(i + 1));
    }

    String p(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    Integer i(String key) {
        String v = p(key);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key, "ist keine Zahl");
        }
    }

    Double d(String key) {
        String v = p(key);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.invalid(key, "ist keine Zahl");
        }
    }

    Boolean b(String key) {
        String v = p(key);
        return v == null ? null : ("true".equals(v) || "1".equals(v));
    }

    ZonedDateTime date(String key) {
        String v = p(key);
        if (v == null || v.isEmpty()) {
            return null;
        }
        ZonedDateTime t = Json.parseDate(v);
        if (t == null) {
            throw ApiError.invalid(key, "ist kein Datum");
        }
        return t;
    }

    /** Values of "key[]" (or of a repeated "key"). */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        if (params.containsKey(key + "[]")) {
            out.addAll(params.get(key + "[]"));
        } else if (params.containsKey(key)) {
            out.addAll(params.get(key));
        }
        return out;
    }

    /** Rows sent as "key[i][field]", in the order of i. */
    List<Map<String, String>> rows(String key) {
        Pattern pat = Pattern.compile(Pattern.quote(key) + "\\[(\\d+)\\]\\[([^\\]]+)\\]");
        TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            Matcher m = pat.matcher(e.getKey());
            if (m.matches()) {
                int idx = Integer.parseInt(m.group(1));
                if (!rows.containsKey(idx)) {
                    rows.put(idx, new LinkedHashMap<String, String>());
                }
                rows.get(idx).put(m.group(2), e.getValue().get(0));
            }
        }
        return new ArrayList<>(rows.values());
    }

    List<Db.Upload> files(String key) {
        List<Db.Upload> out = new ArrayList<>();
        if (files.containsKey(key)) {
            out.addAll(files.get(key));
        }
        if (files.containsKey(key + "[]")) {
            out.addAll(files.get(key + "[]"));
        }
        for (Map.Entry<String, List<Db.Upload>> e : files.entrySet()) {
            if (e.getKey().matches(Pattern.quote(key) + "\\[\\d+\\]")) {
                out.addAll(e.getValue());
            }
        }
        return out;
    }

    /** The signed-in user, or null. */
    Db.User userOrNull() {
        String token = bearer();
        if (token == null) {
            return null;
        }
        Integer id = db.sessions.get(token);
        Db.User u = id == null ? null : db.users.get(id);
        return u == null || u.deleted ? null : u;
    }

    /** The signed-in user; 401 without a valid session. */
    Db.User user() {
        Db.User u = userOrNull();
        if (u == null) {
            throw new ApiError(401, "not_authenticated", "Bitte melde Dich an.");
        }
        return u;
    }

    /** The address the client reached this server under, for links in answers. */
    String base() {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + server.port);
    }

    /** The session token: the Bearer header, or the cookie "auth_token" that the app's web views carry. */
    String bearer() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            return auth.substring(7).trim();
        }
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith("auth_token=")) {
                    return c.trim().substring("auth_token=".length());
                }
            }
        }
        return null;
    }

    private void add(String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, new ArrayList<String>());
        }
        params.get(key).add(value);
    }

    private void parseUrlencoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            throw new ApiError(400, "bad_request", "Multipart ohne boundary.");
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher cm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (nm.find()) {
                String name = nm.group(1);
                if (fm.find()) {
                    Db.Upload u = new Db.Upload(fm.group(1), cm.find() ? cm.group(1).trim() : "application/octet-stream", data);
                    if (!files.containsKey(name)) {
                        files.put(name, new ArrayList<Db.Upload>());
                    }
                    files.get(name).add(u);
                } else {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
