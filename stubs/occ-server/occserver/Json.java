/*
 * Stand-in for the car-sharing platform's server: JSON and date helpers (dates are written as
 * ISO-8601 with offset, in the server's time zone; days are counted in that zone too).
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

final class Json {
    static final ObjectMapper M = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter IN_COMPACT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX");

    private static final java.util.Map<String, JsonNode> DATA = new java.util.HashMap<>();

    private Json() {
    }

    static ObjectNode o() {
        return M.createObjectNode();
    }

    static ArrayNode a() {
        return M.createArrayNode();
    }

    static String date(ZonedDateTime t) {
        return t == null ? null : OUT.format(t.withZoneSameInstant(ZONE).truncatedTo(ChronoUnit.SECONDS));
    }

    static String day(LocalDate d) {
        return d == null ? null : d.toString();
    }

    /** Hours the server's clock runs ahead (POST /admin/clock), so tests can let rentals start and end. */
    static volatile long aheadHours;

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE).plusHours(aheadHours).truncatedTo(ChronoUnit.SECONDS);
    }

    /** Reads "yyyy-MM-dd", ISO-8601 with offset ("+01:00", "+0100", "Z"), or epoch millis. */
    static ZonedDateTime parseDate(String v) {
        String s = v.trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(s).atZoneSameInstant(ZONE);
        } catch (Exception e) {
            // next form
        }
        try {
            return OffsetDateTime.parse(s, IN_COMPACT).atZoneSameInstant(ZONE);
        } catch (Exception e) {
            // next form
        }
        try {
            return java.time.LocalDateTime.parse(s).atZone(ZONE);
        } catch (Exception e) {
            // next form
        }
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay(ZONE);
        } catch (Exception e) {
            // next form
        }
        try {
            return java.time.Instant.ofEpochMilli(Long.parseLong(s)).atZone(ZONE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a data file of this server: first from the class path (occserver/NAME), then from
     * the folder named by the system property occ.server.data, then from stubs/occ-server/occserver
     * below the working directory.
     */
    static synchronized JsonNode resource(String name) {
        if (DATA.containsKey(name)) {
            return DATA.get(name);
        }
        try {
            InputStream in = Json.class.getResourceAsStream(name);
            String dir = System.getProperty("occ.server.data", "stubs/occ-server/occserver");
            DATA.put(name, in != null ? M.readTree(in) : M.readTree(new File(dir, name)));
            return DATA.get(name);
        } catch (Exception e) {
            throw new IllegalStateException("Datei " + name + " des Stand-in-Servers nicht lesbar", e);
        }
    }
}
