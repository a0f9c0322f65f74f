/*
 * Stand-in for the car-sharing platform's server: the car search with its filters, one car's
 * public view, pricing for a period, availability and public block dates, following cars.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SearchArea {
    private static final String API = "/api/v1";
    private static final int PAGE_SIZE = 10;
    private final OccServer s;
    private final Db db;

    SearchArea(OccServer s) {
        this.s = s;
        this.db = s.db;
    }

    /** A town of cities.json matching a postcode (same first two digits) or named in the input, or null. */
    static JsonNode place(String input) {
        if (input == null || input.trim().isEmpty()) {
            return null;
        }
        String in = input.trim().toLowerCase();
        for (JsonNode c : Json.resource("cities.json")) {
            String pc = c.get("postcode").asText();
            if ((in.matches("\\d{5}.*") && in.startsWith(pc.substring(0, 2))) || in.contains(c.get("name").asText().toLowerCase())) {
                return c;
            }
        }
        return null;
    }

    /** The input's own five-digit postcode ("20354 Hamburg": 20354), else the postcode of its place. */
    static String postcode(String input, JsonNode place) {
        String in = input.trim();
        return in.matches("\\d{5}(\\s.*)?") ? in.substring(0, 5) : place.get("postcode").asText();
    }

    /** The town the input names after its postcode, else the name of its place. */
    static String town(String input, JsonNode place) {
        String rest = input.trim().replaceFirst("^\\d{5}", "").trim();
        return rest.isEmpty() ? place.get("name").asText() : rest;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The Pricing model for renting the car from..until with km kilometres. */
    static ObjectNode pricing(Db.Car c, ZonedDateTime from, ZonedDateTime until, int km) {
        JsonNode rule = CarArea.rules().get("pricing");
        ObjectNode o = Json.o();
        o.put("from", Json.date(from));
        o.put("until", Json.date(until));
        o.put("km_max", km);
        ObjectNode errors = o.putObject("errors");
        ObjectNode d = o.putObject("details");
        d.put("tariff", "private");
        double day = c.data.path("to_pay_per_day").asDouble(0);
        double week = c.data.path("to_pay_per_week").asDouble(0);
        double quickie = c.data.path("to_pay_per_quickie").asDouble(0);
        int kmPerDay = c.data.path("km_per_day").asInt(rule.get("km_per_day_default").asInt());
        double extraKm = c.data.path("extra_km_charge").asDouble(rule.get("extra_km_charge_default").asDouble());
        String reason = "valid";
        ObjectNode cond = Json.o();
        double hours = from == null || until == null ? 0 : (until.toEpochSecond() - from.toEpochSecond()) / 3600.0;
        if (!c.data.has("to_pay_per_day") || day <= 0) {
            reason = "tariff_blank";
        } else if (hours <= 0) {
            reason = "interval_invalid";
        } else if (c.data.has("minimum_rental_period") && hours < c.data.get("minimum_rental_period").asInt()) {
            reason = "interval_invalid";
            cond.put("interval_min", c.data.get("minimum_rental_period").asInt());
        } else if (c.data.path("kw").asInt(0) > rule.get("kw_max").asInt()) {
            reason = "kw_max_invalid";
            cond.put("kw_max", rule.get("kw_max").asInt());
        } else if (km > limitKm(rule, hours)) {
            reason = "exceeded_km_max";
            cond.put("km_max", limitKm(rule, hours));
        }
        errors.put("reason", reason);
        if (cond.size() > 0) {
            errors.set("conditions", cond);
        }
        if (!reason.equals("valid")) {
            o.put("total_to_pay", 0f);
            o.put("total_earnings", 0f);
            o.put("total_payout", 0f);
            return o;
        }
        int quickies = 0;
        int days = 0;
        int weeks = 0;
        double rent;
        int kmInclusive;
        if (hours <= rule.get("quickie_hours_max").asInt() && quickie > 0) {
            quickies = 1;
            rent = quickie;
            kmInclusive = rule.get("quickie_km_inclusive").asInt();
            d.put("quickies_charge", (float) quickie);
        } else {
            int allDays = (int) Math.ceil(hours / 24 - 1e-9);
            weeks = week > 0 ? allDays / 7 : 0;
            days = allDays - weeks * 7;
            double daysCharge = week > 0 ? Math.min(days * day, week) : days * day;
            rent = weeks * week + daysCharge;
            kmInclusive = allDays * kmPerDay;
            d.put("days_charge", (float) daysCharge);
            d.put("weeks_charge", (float) (weeks * week));
        }
        int insuranceDays = Math.max(1, (int) Math.ceil(hours / 24 - 1e-9));
        int kmExtra = Math.max(0, km - kmInclusive);
        double kmCharge = kmExtra * extraKm;
        double insurance = insuranceDays * rule.get("insurance_fee_per_day").asDouble();
        double earnings = (rent + kmCharge) * rule.get("owner_share").asDouble();
        d.put("quickies", quickies);
        d.put("days", days);
        d.put("weeks", weeks);
        d.put("km_per_day", kmPerDay);
        d.put("extra_km_charge", (float) extraKm);
        d.put("km_inclusive", kmInclusive);
        d.put("limit_km_max", limitKm(rule, hours));
        d.put("km_extra", kmExtra);
        d.put("km_charge", (float) kmCharge);
        d.put("insurance_days", insuranceDays);
        d.put("insurance_fee", (float) insurance);
        d.put("earnings", (float) earnings);
        d.put("payout_fee", 0f);
        d.put("commercial", false);
        o.put("total_to_pay", (float) (rent + kmCharge + insurance));
        o.put("total_earnings", (float) earnings);
        o.put("total_payout", (float) earnings);
        return o;
    }

    /** The most km the insurance covers for a period of that many hours: a number a day, at least one day. */
    static int limitKm(JsonNode rule, double hours) {
        return Math.max(1, (int) Math.ceil(hours / 24 - 1e-9)) * rule.get("km_max_per_insured_day").asInt();
    }

    /** Spans during which the car is blocked (its block dates and its rentals) within from..until. */
    static List<ZonedDateTime[]> blocked(Db db, Db.Car c, ZonedDateTime from, ZonedDateTime until) {
        List<ZonedDateTime[]> out = new ArrayList<>();
        for (Db.BlockDate b : db.blockDates.values()) {
            if (b.carId == c.id) {
                out.addAll(CarExtras.occurrences(b, from, until));
            }
        }
        for (Db.Booking r : db.rentals.values()) {
            if (r.carId == c.id && !"cancelled".equals(r.status) && (until == null || r.from.isBefore(until))
                    && (from == null || r.until.isAfter(from))) {
                out.add(new ZonedDateTime[]{r.from, r.until});
            }
        }
        Collections.sort(out, new Comparator<ZonedDateTime[]>() {
            public int compare(ZonedDateTime[] a, ZonedDateTime[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        return out;
    }

    static boolean available(Db db, Db.Car c, ZonedDateTime from, ZonedDateTime until) {
        return from == null || until == null || blocked(db, c, from, until).isEmpty();
    }

    private Db.Car publicCar(Req r) {
        Db.Car c = db.carByKey(r.arg(0));
        Db.User u = r.userOrNull();
        if (c == null || !(CarArea.isPublic(c) || (u != null && u.id == c.ownerId && !"deleted".equals(c.state)))) {
            throw ApiError.notFound();
        }
        return c;
    }

    /** The point the search measures from: my_lat/my_lng, else the place_input's town, else null. */
    private double[] point(Req r) {
        if (r.d("my_lat") != null && r.d("my_lng") != null) {
            return new double[]{r.d("my_lat"), r.d("my_lng")};
        }
        JsonNode place = place(r.p("place_input"));
        return place == null ? null : new double[]{place.get("lat").asDouble(), place.get("lng").asDouble()};
    }

    private static Double distance(Db.Car c, double[] p) {
        if (p == null || c.locations.isEmpty() || !c.locations.get(0).has("lat")) {
            return null;
        }
        ObjectNode l = c.locations.get(0);
        return km(p[0], p[1], l.get("lat").asDouble(), l.get("lng").asDouble());
    }

    /** The car as a search hit or profile: distance from the point, price and availability for the period. */
    private ObjectNode hit(Req r, Db.Car c, double[] p) {
        ObjectNode o = CarArea.carJson(db, c, r.userOrNull(), r.base(), true);
        Double dist = distance(c, p);
        if (dist != null) {
            o.put("distance", dist.floatValue());
        }
        ZonedDateTime from = r.date("from");
        ZonedDateTime until = r.date("until");
        if (from != null && until != null) {
            o.set("pricing", pricing(c, from, until, r.i("km_max") == null ? 0 : r.i("km_max")));
        } else {
            // Without an asked period the hit and the profile show the price of one day from now.
            o.set("pricing", pricing(c, Json.now(), Json.now().plusDays(1), 0));
        }
        o.put("is_available", available(db, c, from, until));
        return o;
    }

    private boolean matches(Req r, Db.Car c, double[] p) {
        JsonNode d = c.data;
        List<String> types = r.list("car_types");
        if (!types.isEmpty() && !types.contains(d.path("car_type").asText())) {
            return false;
        }
        for (String k : new String[]{"fuel_type", "transmission"}) {
            if (r.p(k) != null && !r.p(k).equals(d.path(k).asText())) {
                return false;
            }
        }
        if (r.i("seats_count_min") != null && d.path("seats_count").asInt(0) < r.i("seats_count_min")) {
            return false;
        }
        if (r.d("price_max") != null && r.d("price_max") > 0 && d.path("to_pay_per_day").asDouble(0) > r.d("price_max")) {
            return false;
        }
        if (r.i("kw_min") != null && d.path("kw").asInt(0) < r.i("kw_min")) {
            return false;
        }
        if (r.i("kw_max") != null && r.i("kw_max") > 0 && d.path("kw").asInt(0) > r.i("kw_max")) {
            return false;
        }
        if (r.i("km_count_max") != null && r.i("km_count_max") > 0 && d.path("km_count_scaled").asInt(0) > r.i("km_count_max")) {
            return false;
        }
        if (r.i("registration_year_min") != null && (!d.has("registration_date")
                || Json.parseDate(d.get("registration_date").asText()).getYear() < r.i("registration_year_min"))) {
            return false;
        }
        if (r.i("pollution_badge_min") != null && d.path("pollution_badge").asInt(0) < r.i("pollution_badge_min")) {
            return false;
        }
        if ("commercial".equals(r.p("owner_type"))) {
            return false; // every member of this stand-in rents out privately
        }
        if (r.i("car_manufacturer_id") != null) {
            ObjectNode m = d.has("car_model_id") ? CarArea.modelJson(d.get("car_model_id").asInt()) : null;
            if (m == null || m.at("/car_manufacturer/id").asInt() != r.i("car_manufacturer_id")) {
                return false;
            }
        }
        if (r.p("nick") != null && !d.path("nick").asText().toLowerCase().contains(r.p("nick").toLowerCase())) {
            return false;
        }
        // The equipment asked for (needs_tow_hitch=true ...): the car must have each one (has_tow_hitch).
        for (String k : r.params.keySet()) {
            if (k.startsWith("needs_") && Boolean.TRUE.equals(r.b(k)) && !d.path("has_" + k.substring(6)).asBoolean(false)) {
                return false;
            }
        }
        Double dist = distance(c, p);
        if (p != null && r.d("distance_max") != null && (dist == null || dist > r.d("distance_max"))) {
            return false;
        }
        if (Boolean.TRUE.equals(r.b("map_mode")) && r.d("bounding_box_ne_lat") != null) {
            if (c.locations.isEmpty() || !c.locations.get(0).has("lat")) {
                return false;
            }
            double lat = c.locations.get(0).get("lat").asDouble();
            double lng = c.locations.get(0).get("lng").asDouble();
            if (lat > r.d("bounding_box_ne_lat") || lat < r.d("bounding_box_sw_lat")
                    || lng > r.d("bounding_box_ne_lng") || lng < r.d("bounding_box_sw_lng")) {
                return false;
            }
        }
        return Boolean.FALSE.equals(r.b("available_only")) || available(db, c, r.date("from"), r.date("until"));
    }

    private Object search(final Req r) {
        // A place_input not in cities.json is ignored: the search then has no point.
        final double[] p = point(r);
        List<Db.Car> found = new ArrayList<>();
        for (Db.Car c : db.cars.values()) {
            if (CarArea.listed(c) && matches(r, c, p)) {
                found.add(c);
            }
        }
        final String order = r.p("order_by") != null ? r.p("order_by") : p != null ? "distance" : "relevance";
        Collections.sort(found, new Comparator<Db.Car>() {
            public int compare(Db.Car a, Db.Car b) {
                if (order.equals("distance") && p != null) {
                    Double da = distance(a, p);
                    Double dbb = distance(b, p);
                    return Double.compare(da == null ? 1e9 : da, dbb == null ? 1e9 : dbb);
                }
                if (order.equals("price")) {
                    return Double.compare(a.data.path("to_pay_per_day").asDouble(), b.data.path("to_pay_per_day").asDouble());
                }
                return b.createdAt.compareTo(a.createdAt) != 0 ? b.createdAt.compareTo(a.createdAt) : b.id - a.id;
            }
        });
        boolean map = Boolean.TRUE.equals(r.b("map_mode"));
        int size = map ? Math.max(1, found.size()) : PAGE_SIZE;
        int page = map || r.i("page") == null ? 1 : Math.max(1, r.i("page"));
        ObjectNode o = Json.o();
        for (String k : new String[]{"from", "until"}) {
            if (r.date(k) != null) {
                o.put(k, Json.date(r.date(k)));
            }
        }
        if (r.i("km_max") != null) {
            o.put("km_max", r.i("km_max"));
        }
        if (r.p("distance_max") != null) {
            o.put("distance_max", r.p("distance_max"));
        }
        ArrayNode types = o.putArray("car_types");
        for (String t : r.list("car_types")) {
            types.add(t);
        }
        if (r.d("price_max") != null) {
            o.put("price_max", r.d("price_max").floatValue());
        }
        if (p != null) {
            o.put("lat", (float) p[0]);
            o.put("lng", (float) p[1]);
        }
        JsonNode place = place(r.p("place_input"));
        if (place != null) {
            o.put("place", place.get("name").asText());
        }
        o.put("page", page);
        o.put("page_size", size);
        o.put("total_count", found.size());
        o.put("total_pages", (found.size() + size - 1) / size);
        ArrayNode res = o.putArray("results");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            res.add(hit(r, found.get(i), p));
        }
        return o;
    }

    void register() {
        s.route("GET", API + "/cars", new OccServer.Handler() {
            public Object handle(Req r) {
                return search(r);
            }
        });
        s.route("GET", API + "/cars/availability", new OccServer.Handler() {
            public Object handle(Req r) {
                ArrayNode out = Json.a();
                for (String key : r.list("cars")) {
                    Db.Car c = db.carByKey(key);
                    if (c != null) {
                        ObjectNode o = out.addObject();
                        o.put("nick_url", c.nickUrl);
                        o.put("availability", available(db, c, r.date("from"), r.date("until")) ? "ok" : "unavailable");
                    }
                }
                return out;
            }
        });
        s.route("GET", API + "/cars/{car}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = publicCar(r);
                ObjectNode o = hit(r, c, point(r));
                ArrayNode related = o.putArray("related_cars");
                for (Db.Car other : db.cars.values()) {
                    if (other.ownerId == c.ownerId && other.id != c.id && CarArea.isPublic(other)) {
                        related.add(CarArea.carJson(db, other, r.userOrNull(), r.base(), false));
                    }
                }
                return o;
            }
        });
        s.route("GET", API + "/cars/{car}/pricing", new OccServer.Handler() {
            public Object handle(Req r) {
                ObjectNode o = pricing(publicCar(r), r.date("from"), r.date("until"), r.i("km_max") == null ? 0 : r.i("km_max"));
                if (!"valid".equals(o.at("/errors/reason").asText())) {
                    // A period that cannot be priced has no totals, only its errors.
                    o.remove("total_to_pay");
                    o.remove("total_earnings");
                    o.remove("total_payout");
                }
                return o;
            }
        });
        s.route("GET", API + "/cars/{car}/block_dates", new OccServer.Handler() {
            public Object handle(Req r) {
                ArrayNode out = Json.a();
                for (ZonedDateTime[] span : blocked(db, publicCar(r), r.date("from"), r.date("until"))) {
                    ObjectNode o = out.addObject();
                    o.put("from", Json.date(span[0]));
                    o.put("until", Json.date(span[1]));
                }
                return out;
            }
        });
        s.route("POST", API + "/cars/{car}/follow", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                u.followedCars.add(publicCar(r).id);
                return null;
            }
        });
        s.route("DELETE", API + "/cars/{car}/follow", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Car c = db.carByKey(r.arg(0));
                if (c == null || !u.followedCars.remove(c.id)) {
                    throw ApiError.notFound();
                }
                return null;
            }
        });
        s.route("GET", API + "/account/followed_cars", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                ArrayNode out = Json.a();
                for (Db.Car c : db.cars.values()) {
                    if (u.followedCars.contains(c.id) && CarArea.isPublic(c)) {
                        out.add(CarArea.carJson(db, c, u, r.base(), true));
                    }
                }
                return out;
            }
        });
    }
}
