/*
 * Stand-in for the car-sharing platform's server: the owner's cars (drafts, the simulated check,
 * pictures, sticker orders), the Car model's JSON, and the uploaded files.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CarArea {
    private static final String API = "/api/v1";
    static final String[] INT_KEYS = {"seats_count", "kw", "km_count_scaled", "km_count", "km_per_day", "driver_age_min",
            "driver_age_max", "driver_license_since_min_years", "minimal_time_before_request", "minimum_rental_period",
            "km_range"};
    static final String[] FLOAT_KEYS = {"to_pay_per_quickie", "to_pay_per_day", "to_pay_per_week", "extra_km_charge",
            "consumption"};
    static final String[] BOOL_KEYS = {"smoking_allowed", "animals_allowed", "hidden", "is_instant_bookable",
            "reinstatement_value_insurable", "use_calendar", "ignore_rental_block_availability"};
    /** Text attributes; the enums among them keep their wire strings ("0".."11", "owner" ...). */
    static final String[] TEXT_KEYS = {"nick", "description", "custom_extras", "custom_constraints", "license_number",
            "resident_parking_permit_zone", "color", "engine_displacement", "known_damages", "car_type", "fuel_type",
            "transmission", "pollution_badge", "property_situation", "primary_category", "secondary_category"};

    private final OccServer s;
    private final Db db;

    CarArea(OccServer s) {
        this.s = s;
        this.db = s.db;
    }

    static JsonNode rules() {
        return Json.resource("rules.json");
    }

    static JsonNode models() {
        return Json.resource("car_models.json");
    }

    static boolean isPublic(Db.Car c) {
        return "active".equals(c.state) && !c.data.path("hidden").asBoolean(false);
    }

    /** Shown in the search, the news and "new cars nearby": a public car with a photo and a known model. */
    static boolean listed(Db.Car c) {
        return isPublic(c) && !c.pictures.isEmpty() && c.data.has("car_model_id")
                && modelJson(c.data.get("car_model_id").asInt()) != null;
    }

    /** Announces the car as new nearby the first time it is listed. */
    static void announce(Db db, Db.Car c) {
        for (Db.Social so : db.socials.values()) {
            if (so.kind.equals("new_car_nearby") && so.thingId == c.id) {
                return;
            }
        }
        if (listed(c)) {
            db.social("new_car_nearby", "Car", c.id, c.ownerId);
        }
    }

    /**
     * The state the app reads: "ready" for a listed car that renters see with its pictures; a hidden one is
     * "hidden", one without pictures "incomplete" (the app then asks for pictures); drafts stay "draft".
     */
    static String wireState(Db.Car c) {
        if (!"active".equals(c.state)) {
            return c.state;
        }
        return c.data.path("hidden").asBoolean(false) ? "hidden" : c.pictures.isEmpty() ? "incomplete" : "ready";
    }

    /** Stores an uploaded file and returns its URL on this server. */
    static String store(Db db, Req r, Db.Upload up) {
        String ext = up.name.contains(".") ? up.name.substring(up.name.lastIndexOf('.')) : "";
        String name = "f" + db.id() + ext;
        db.uploads.put(name, up);
        return r.base() + "/uploads/" + name;
    }

    /** The Car model; owner's view adds earnings, stats and insurance errors. */
    static ObjectNode carJson(Db db, Db.Car c, Db.User viewer, String base, boolean withUser) {
        ObjectNode o = Json.o();
        o.setAll(c.data);
        o.put("nick_url", c.nickUrl);
        o.put("href", base + "/autos/" + c.nickUrl);
        o.put("state", wireState(c));
        o.put("hidden", c.data.path("hidden").asBoolean(false));
        o.put("is_instant_bookable", c.data.path("is_instant_bookable").asBoolean(false));
        o.put("updated_at", Json.date(c.updatedAt));
        o.put("sticker_ordered", c.stickerOrdered);
        if (!o.has("km_per_day")) {
            o.put("km_per_day", rules().at("/pricing/km_per_day_default").asInt());
        }
        if (!o.has("extra_km_charge")) {
            o.put("extra_km_charge", rules().at("/pricing/extra_km_charge_default").floatValue());
        }
        ArrayNode pics = o.putArray("pictures");
        for (Db.Picture p : c.pictures) {
            ObjectNode pj = Db.picture(String.valueOf(p.id), p.url);
            pics.add(pj);
            if (c.defaultPicture != null && c.defaultPicture == p.id) {
                o.set("primary_picture", pj);
            }
        }
        if (!o.has("primary_picture") && !c.pictures.isEmpty()) {
            o.set("primary_picture", pics.get(0));
        }
        ArrayNode locs = o.putArray("car_locations");
        for (ObjectNode l : c.locations) {
            locs.add(l);
        }
        if (!c.locations.isEmpty()) {
            o.set("car_location", c.locations.get(0));
        }
        if (c.data.has("car_model_id")) {
            ObjectNode m = modelJson(c.data.get("car_model_id").asInt());
            if (m != null) {
                o.set("car_model", m);
                o.set("car_manufacturer", m.get("car_manufacturer"));
            }
        }
        ArrayNode rs = o.putArray("ratings");
        int sum = 0;
        for (Db.Rating r : db.ratings.values()) {
            if (r.ratedCarId != null && r.ratedCarId == c.id) {
                rs.add(db.ratingJson(r, "car", base));
                sum += r.rating;
            }
        }
        o.put("ratings_count", rs.size());
        if (rs.size() > 0) {
            o.put("rating", (float) sum / rs.size());
        }
        Db.User owner = db.users.get(c.ownerId);
        if (withUser && owner != null) {
            o.set("user", db.userJson(owner, viewer, base));
        }
        o.put("followed_by_current_user", viewer != null && viewer.followedCars.contains(c.id));
        o.set("frozen", Json.a());
        if (viewer != null && viewer.id == c.ownerId) {
            double share = rules().at("/pricing/owner_share").asDouble();
            for (String k : new String[]{"quickie", "day", "week"}) {
                if (c.data.has("to_pay_per_" + k)) {
                    o.put("earnings_per_" + k, String.format(java.util.Locale.GERMANY, "%.2f €",
                            c.data.get("to_pay_per_" + k).asDouble() * share));
                }
            }
            ArrayNode errs = o.putArray("insurance_errors");
            for (Map.Entry<String, Boolean> e : insurable(c.data.path("km_count_scaled").asInt(0),
                    c.data.path("kw").asInt(0), c.data.path("registration_date").asText(null),
                    c.data.path("reinstatement_value_insurable").asBoolean(true) ? 0 : Integer.MAX_VALUE).entrySet()) {
                if (!e.getValue()) {
                    errs.add(e.getKey());
                }
            }
            ObjectNode stats = o.putObject("stats");
            double earnings = 0;
            int renters = 0;
            int days = 0;
            int requests = 0;
            for (Db.Booking r : db.rentals.values()) {
                if (r.carId == c.id && !"cancelled".equals(r.status)) {
                    earnings += SearchArea.pricing(c, r.from, r.until, r.kmMax).path("total_earnings").asDouble();
                    renters++;
                    days += Math.max(1, (int) Math.ceil((r.until.toEpochSecond() - r.from.toEpochSecond()) / 86400.0));
                }
            }
            for (Db.Booking r : db.requests.values()) {
                requests += r.carId == c.id && "waiting".equals(r.status) ? 1 : 0;
            }
            stats.put("earnings", (float) earnings);
            stats.put("renter_count", renters);
            stats.put("rental_days", days);
            o.put("requests_active", requests);
        }
        return o;
    }

    static ObjectNode modelJson(int modelId) {
        for (JsonNode man : models().get("manufacturers")) {
            for (JsonNode m : man.get("models")) {
                if (m.get("id").asInt() == modelId) {
                    ObjectNode o = Json.o();
                    o.put("id", modelId);
                    o.put("name", man.get("name").asText() + " " + m.get("name").asText());
                    o.put("model_name", m.get("name").asText());
                    ObjectNode mj = o.putObject("car_manufacturer");
                    mj.put("id", man.get("id").asInt());
                    mj.put("name", man.get("name").asText());
                    return o;
                }
            }
        }
        return null;
    }

    /** The insurability rules of rules.json: each check true when the value complies. */
    static Map<String, Boolean> insurable(Integer km, Integer kw, String registrationDate, Integer reinstatementValue) {
        JsonNode rule = rules().get("insurable");
        Map<String, Boolean> out = new java.util.LinkedHashMap<>();
        out.put("km", km == null || km <= rule.get("km_max").asInt());
        out.put("kw", kw == null || kw <= rule.get("kw_max").asInt());
        boolean regOk = true;
        if (registrationDate != null) {
            ZonedDateTime reg = Json.parseDate(registrationDate);
            regOk = reg == null || !reg.isBefore(Json.now().minusYears(rule.get("registration_years_max").asInt()));
        }
        out.put("registration_date", regOk);
        out.put("reinstatement_value", reinstatementValue == null
                || reinstatementValue <= rule.get("reinstatement_value_max").asInt());
        return out;
    }

    Db.Car ownCar(Req r, String key) {
        Db.User u = r.user();
        Db.Car c = db.carByKey(key);
        if (c == null || "deleted".equals(c.state)) {
            throw ApiError.notFound();
        }
        if (c.ownerId != u.id) {
            throw ApiError.forbidden();
        }
        return c;
    }

    /** Copies the sent attributes into the car (data) and reports invalid ones. */
    private void apply(Req r, Db.Car c, ApiError e) {
        for (String k : INT_KEYS) {
            if (r.i(k) != null) {
                c.data.put(k, r.i(k));
            }
        }
        for (String k : FLOAT_KEYS) {
            if (r.d(k) != null) {
                if (r.d(k) < 0) {
                    e.field(k, "darf nicht negativ sein");
                }
                c.data.put(k, r.d(k).floatValue());
            }
        }
        for (String k : BOOL_KEYS) {
            if (r.b(k) != null) {
                c.data.put(k, r.b(k));
            }
        }
        for (String k : TEXT_KEYS) {
            if (r.p(k) != null) {
                c.data.put(k, r.p(k));
            }
        }
        // The equipment flags (has_air_conditioner, has_bluetooth ...): whatever the app sends.
        for (String k : r.params.keySet()) {
            if (k.startsWith("has_") && r.b(k) != null) {
                c.data.put(k, r.b(k));
            }
        }
        if (r.i("car_model_id") != null) {
            if (modelJson(r.i("car_model_id")) == null) {
                e.field("car_model_id", "ist unbekannt");
            }
            c.data.put("car_model_id", r.i("car_model_id"));
        }
        if (r.date("registration_date") != null) {
            c.data.put("registration_date", Json.date(r.date("registration_date")));
        }
        // A draft or a simulated check may come before the car has its nick.
        if (c.data.has("nick") && c.data.get("nick").asText().trim().isEmpty()
                && !Boolean.TRUE.equals(r.b("as_draft")) && !Boolean.TRUE.equals(r.b("simulate"))) {
            e.field("nick", "muss ausgefüllt werden");
        }
        for (Map<String, String> row : r.rows("car_locations_attributes")) {
            ObjectNode loc = null;
            if (row.get("id") != null) {
                for (ObjectNode l : c.locations) {
                    if (l.get("id").asText().equals(row.get("id"))) {
                        loc = l;
                    }
                }
            }
            if ("true".equals(row.get("delete_location"))) {
                c.locations.remove(loc);
                continue;
            }
            if (loc == null) {
                loc = Json.o();
                loc.put("id", db.id());
                c.locations.add(loc);
            }
            if (row.get("street") != null) {
                if (row.get("street").trim().isEmpty()) {
                    e.field("car_locations.street", "muss ausgefüllt werden");
                }
                loc.put("street", row.get("street"));
            }
            if (row.get("address_comment") != null) {
                loc.put("address_comment", row.get("address_comment"));
            }
            if (row.get("postcode_input") != null) {
                JsonNode place = SearchArea.place(row.get("postcode_input"));
                if (place == null) {
                    e.field("car_locations.postcode_input", "Diesen Ort kennen wir nicht");
                } else {
                    String pc = SearchArea.postcode(row.get("postcode_input"), place);
                    loc.put("postcode", pc);
                    // A small offset from the street spreads cars of one town a little.
                    int h = Math.abs((loc.path("street").asText() + pc).hashCode());
                    loc.put("lat", (float) (place.get("lat").asDouble() + (h % 200 - 100) / 10000.0));
                    loc.put("lng", (float) (place.get("lng").asDouble() + (h / 200 % 200 - 100) / 10000.0));
                }
            }
        }
        c.updatedAt = Json.now();
    }

    void register() {
        s.route("GET", API + "/account/cars", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                ArrayNode out = Json.a();
                for (Db.Car c : db.cars.values()) {
                    if (c.ownerId == u.id && !"deleted".equals(c.state)) {
                        out.add(carJson(db, c, u, r.base(), true));
                    }
                }
                return out;
            }
        });
        s.route("GET", API + "/account/cars/{car}", new OccServer.Handler() {
            public Object handle(Req r) {
                return carJson(db, ownCar(r, r.arg(0)), r.user(), r.base(), true);
            }
        });
        s.route("POST", API + "/account/cars", new OccServer.Handler() {
            public Object handle(Req r) {
                return createCar(r);
            }
        });
        s.route("PATCH", API + "/account/cars/{car}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = ownCar(r, r.arg(0));
                ApiError e = new ApiError(422, "invalid", "Die Angaben zum Auto sind nicht gültig.");
                ObjectNode before = c.data.deepCopy();
                List<ObjectNode> locBefore = new ArrayList<>();
                for (ObjectNode l : c.locations) {
                    locBefore.add(l.deepCopy());
                }
                apply(r, c, e);
                if (e.errors.size() > 0) {
                    c.data = before;
                    c.locations = locBefore;
                    throw e;
                }
                // A draft goes live once it has what a listed car needs.
                if ("draft".equals(c.state) && c.data.has("nick") && c.data.has("car_type")
                        && c.data.has("to_pay_per_day") && !c.locations.isEmpty()) {
                    c.state = "active";
                }
                announce(db, c);
                return carJson(db, c, r.user(), r.base(), true);
            }
        });
        s.route("DELETE", API + "/account/cars/{car}", new OccServer.Handler() {
            public Object handle(Req r) {
                ownCar(r, r.arg(0)).state = "deleted";
                return null;
            }
        });
        s.route("POST", API + "/account/cars/{car}/pictures", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = ownCar(r, r.arg(0));
                List<Db.Upload> ups = r.files("data");
                if (ups.isEmpty()) {
                    throw ApiError.invalid("data", "Bitte wähle ein Bild");
                }
                Db.Picture p = new Db.Picture();
                p.id = db.id();
                p.url = store(db, r, ups.get(0));
                c.pictures.add(p);
                announce(db, c);
                return Db.picture(String.valueOf(p.id), p.url);
            }
        });
        s.route("DELETE", API + "/account/cars/{car}/pictures/{pic}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = ownCar(r, r.arg(0));
                c.pictures.remove(picture(c, r.arg(1)));
                return null;
            }
        });
        s.route("POST", API + "/account/cars/{car}/pictures/{pic}/default", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = ownCar(r, r.arg(0));
                Db.Picture p = picture(c, r.arg(1));
                c.defaultPicture = p.id;
                return Db.picture(String.valueOf(p.id), p.url);
            }
        });
        s.route("POST", API + "/account/cars/{car}/sticker_orders", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = ownCar(r, r.arg(0));
                if (c.stickerOrdered) {
                    throw new ApiError(409, "conflict", "Für dieses Auto wurde schon ein Aufkleber bestellt.");
                }
                c.stickerOrdered = true;
                db.stickerOrders.add(c.id);
                return null;
            }
        });
        s.route("GET", "/uploads/{name}", new OccServer.Handler() {
            public Object handle(Req r) {
                return upload(r);
            }
        });
        new CarExtras(s, this).register();
        new RefArea(s).register();
    }

    private Object upload(Req r) {
        Db.Upload up = db.uploads.get(r.arg(0));
        if (up == null) {
            throw ApiError.notFound();
        }
        return up;
    }

    private static Db.Picture picture(Db.Car c, String id) {
        for (Db.Picture p : c.pictures) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        throw ApiError.notFound();
    }

    private Object createCar(Req r) {
        Db.User u = r.user();
        boolean simulate = Boolean.TRUE.equals(r.b("simulate"));
        boolean draft = Boolean.TRUE.equals(r.b("as_draft"));
        Db.Car c = new Db.Car();
        c.ownerId = u.id;
        ApiError e = new ApiError(422, "invalid", "Die Angaben zum Auto sind nicht gültig.");
        apply(r, c, e);
        if (!simulate && !draft) {
            for (String k : new String[]{"nick", "car_type", "to_pay_per_day"}) {
                if (!c.data.has(k)) {
                    e.field(k, "muss ausgefüllt werden");
                }
            }
            if (c.locations.isEmpty()) {
                e.field("car_locations", "Bitte gib an, wo das Auto steht");
            }
        }
        if (e.errors.size() > 0) {
            throw e;
        }
        if (!simulate && !draft && (!u.acc.hasNonNull("street") || !u.acc.hasNonNull("postcode")
                || !u.acc.hasNonNull("mobile_no"))) {
            ApiError f = new ApiError(403, "not_allowed", "Bitte ergänze zuerst Deine Kontaktdaten.");
            throw new ReasonError(f, "must_be_allowed_to_own");
        }
        if (simulate) {
            c.nickUrl = null;
            c.state = "simulated";
            ObjectNode o = carJson(db, c, u, r.base(), false);
            o.remove("nick_url");
            return o;
        }
        c.id = db.id();
        String nick = c.data.path("nick").asText("auto");
        c.nickUrl = nick.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + "-" + c.id;
        c.state = draft ? "draft" : "active";
        db.cars.put(c.id, c);
        announce(db, c);
        return carJson(db, c, u, r.base(), true);
    }

    /** A 403 whose JSON carries a top-level "reason", as the car-creation screen reads it. */
    static class ReasonError extends ApiError {
        final String reason;

        ReasonError(ApiError e, String reason) {
            super(e.status, e.code, e.getMessage());
            this.reason = reason;
        }

        @Override
        ObjectNode toJson() {
            ObjectNode o = super.toJson();
            o.put("reason", reason);
            return o;
        }
    }
}
