/*
 * Stand-in for the car-sharing platform's server: sign-up, sessions (password, Facebook, Google),
 * forgotten password, the account and other users' profiles.
 *
 * Sign-in tokens of the sign-in stand-ins: Facebook "fb:<id>:<first>:<last>:<email>",
 * Google "google:<email>:<first>:<last>".
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.UUID;

class AccountArea {
    private static final String API = "/api/v1";
    private static final String[] TEXT_KEYS = {"description", "first_name", "last_name", "identity_issue_office",
            "identity_number", "license_no", "license_type", "mobile_no", "phone_no", "street"};
    private static final String[] DAY_KEYS = {"birthday", "identity_issue_date", "license_received"};
    private static final String[] FLAG_KEYS = {"send_hometown_car_alert", "send_mails", "send_newsletter", "send_push",
            "send_sms", "send_nearby_requests_alert_mail", "send_monthly_mail", "smartphone_usage"};

    private final OccServer s;
    private final Db db;

    AccountArea(OccServer s) {
        this.s = s;
        this.db = s.db;
    }

    void register() {
        s.route("POST", API + "/users", new OccServer.Handler() {
            public Object handle(Req r) {
                return createUser(r);
            }
        });
        s.route("POST", API + "/sessions", new OccServer.Handler() {
            public Object handle(Req r) {
                return createSession(r);
            }
        });
        s.route("POST", API + "/sessions/facebook", new OccServer.Handler() {
            public Object handle(Req r) {
                // Facebook access tokens are opaque strings issued by Facebook, so they carry no
                // readable user id, name or email. This stub never contacts Facebook: it splits
                // the token at colons and takes the id (part 1), first name (2), last name (3) and
                // email (4) straight from it. Any token without the "fb" prefix, or with fewer
                // than five parts, is answered with 401.
                String[] t = split(r.p("token"), "fb", 5);
                return social(r, "fb", t[1], t[4], t[2], t[3]);
            }
        });
        s.route("POST", API + "/sessions/google", new OccServer.Handler() {
            public Object handle(Req r) {
                // A Google OAuth authorization code has to be exchanged with Google before the
                // user's email is known. This stub never contacts Google: it splits the code at
                // colons and takes the email (part 1), first name (2) and last name (3) from it.
                // That email serves both as the Google id and as the account email.
                String[] t = split(r.p("code"), "google", 4);
                return social(r, "google", t[1], t[1], t[2], t[3]);
            }
        });
        s.route("DELETE", API + "/sessions", new OccServer.Handler() {
            public Object handle(Req r) {
                if (r.bearer() != null) {
                    db.sessions.remove(r.bearer());
                }
                return null;
            }
        });
        s.route("POST", API + "/users/password", new OccServer.Handler() {
            public Object handle(Req r) {
                if (db.userByEmail(r.p("email")) == null) {
                    throw new ApiError(404, "not_found", "Zu dieser E-Mail-Adresse gibt es kein Konto.")
                            .field("email", "nicht gefunden");
                }
                ObjectNode o = Json.o();
                o.put("reset_password_sent_at", Json.date(Json.now()));
                return o;
            }
        });
        s.route("GET", API + "/account", new OccServer.Handler() {
            public Object handle(Req r) {
                return db.accountJson(r.user(), r.base());
            }
        });
        s.route("PATCH", API + "/account", new OccServer.Handler() {
            public Object handle(Req r) {
                return updateAccount(r);
            }
        });
        s.route("DELETE", API + "/account", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                if (u.password != null && !u.password.equals(r.p("password"))) {
                    throw ApiError.invalid("password", "ist falsch");
                }
                u.deleted = true;
                for (Db.Car c : db.cars.values()) {
                    if (c.ownerId == u.id) {
                        c.state = "deleted";
                    }
                }
                return null;
            }
        });
        s.route("GET", API + "/users/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = db.userByToken(r.arg(0));
                if (u == null) {
                    throw ApiError.notFound();
                }
                Db.User viewer = r.userOrNull();
                ObjectNode o = db.userJson(u, viewer, r.base());
                ArrayNode cars = o.putArray("cars");
                for (Db.Car c : db.cars.values()) {
                    if (c.ownerId == u.id && CarArea.isPublic(c)) {
                        cars.add(CarArea.carJson(db, c, viewer, r.base(), false));
                    }
                }
                return o;
            }
        });
    }

    private static String[] split(String token, String prefix, int parts) {
        String[] t = token == null ? new String[0] : token.split(":", -1);
        if (t.length < parts || !t[0].equals(prefix)) {
            throw new ApiError(401, "not_authenticated", "Die Anmeldung wurde nicht bestätigt.")
                    .field("token", "ist ungültig");
        }
        return t;
    }

    private ObjectNode session(Db.User u, Req r) {
        String token = UUID.randomUUID().toString();
        db.sessions.put(token, u.id);
        ObjectNode o = Json.o();
        o.put("auth_token", token);
        o.put("expires_at", Json.date(Json.now().plusDays(30)));
        o.set("user", db.userJson(u, u, r.base()));
        return o;
    }

    private Db.User newUser(String email, String first, String last) {
        Db.User u = new Db.User();
        u.id = db.id();
        u.token = "u" + u.id;
        u.acc.put("email", email);
        u.acc.put("first_name", first);
        u.acc.put("last_name", last);
        u.acc.put("send_mails", true);
        u.acc.put("send_push", true);
        u.acc.put("send_sms", false);
        u.acc.put("send_newsletter", false);
        u.acc.put("send_hometown_car_alert", false);
        db.users.put(u.id, u);
        db.social("new_user_nearby", "User", u.id, u.id);
        return u;
    }

    private Object createUser(Req r) {
        ApiError e = new ApiError(422, "invalid", "Die Registrierung ist nicht gültig.");
        String email = r.p("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            e.field("email", "ist keine gültige E-Mail-Adresse");
        } else if (db.userByEmail(email) != null) {
            e.field("email", "ist bereits vergeben");
        }
        if (r.p("password") == null || r.p("password").length() < 6) {
            e.field("password", "ist zu kurz (mindestens 6 Zeichen)");
        }
        if (r.p("first_name") == null || r.p("first_name").trim().isEmpty()) {
            e.field("first_name", "muss ausgefüllt werden");
        }
        if (r.p("last_name") == null || r.p("last_name").trim().isEmpty()) {
            e.field("last_name", "muss ausgefüllt werden");
        }
        if (!Boolean.TRUE.equals(r.b("terms_conditions"))) {
            e.field("terms_conditions", "müssen akzeptiert werden");
        }
        if (e.errors.size() > 0) {
            throw e;
        }
        Db.User u = newUser(email, r.p("first_name").trim(), r.p("last_name").trim());
        u.password = r.p("password");
        if (r.i("gender") != null) {
            u.acc.put("gender", r.i("gender"));
        }
        if (r.date("birthday") != null) {
            u.acc.put("birthday", Json.day(r.date("birthday").toLocalDate()));
        }
        if (r.b("send_newsletter") != null) {
            u.acc.put("send_newsletter", r.b("send_newsletter"));
        }
        return session(u, r);
    }

    private Object createSession(Req r) {
        Db.User u = db.userByEmail(r.p("email"));
        if (u == null) {
            throw new ApiError(404, "not_found", "Zu dieser E-Mail-Adresse gibt es kein Konto.");
        }
        if (u.password == null || !u.password.equals(r.p("password"))) {
            throw new ApiError(401, "not_authenticated", "E-Mail-Adresse oder Passwort ist falsch.");
        }
        return session(u, r);
    }

    /**
     * A known account signs in (unless force_sign_up: then "User already exists"); an unknown one
     * is created with force_sign_up and otherwise answered with "User not found" (422).
     */
    private Object social(Req r, String kind, String id, String email, String first, String last) {
        Db.User u = null;
        for (Db.User x : db.users.values()) {
            if (!x.deleted && (kind.equals("fb") ? id.equals(x.fbId) : id.equalsIgnoreCase(x.googleEmail))) {
                u = x;
            }
        }
        if (u == null && !email.isEmpty()) {
            u = db.userByEmail(email);
        }
        if (u != null) {
            if (Boolean.TRUE.equals(r.b("force_sign_up"))) {
                ApiError e = new ApiError(422, "invalid", "Der Nutzer existiert bereits.");
                e.errors.put("force_sign_up", "User already exists");
                throw e;
            }
        } else {
            if (!Boolean.TRUE.equals(r.b("force_sign_up"))) {
                ApiError e = new ApiError(422, "invalid", "Zu diesem Konto gibt es noch keinen Nutzer.");
                e.errors.put("user", "User not found");
                throw e;
            }
            String f = r.p("user_first_name") != null && !r.p("user_first_name").isEmpty() ? r.p("user_first_name") : first;
            String l = r.p("user_last_name") != null && !r.p("user_last_name").isEmpty() ? r.p("user_last_name") : last;
            u = newUser(email, f, l);
        }
        if (kind.equals("fb")) {
            u.fbId = id;
        } else {
            u.googleEmail = id;
        }
        ObjectNode o = session(u, r);
        o.putNull("one_time_change_data_token");
        return o;
    }

    private Object updateAccount(Req r) {
        Db.User u = r.user();
        ObjectNode acc = db.accountJson(u, r.base());
        JsonNode frozen = acc.get("frozen");
        for (String k : TEXT_KEYS) {
            String v = r.p(k);
            if (v != null && !v.equals(u.acc.path(k).asText(null))) {
                checkFrozen(frozen, k);
                u.acc.put(k, v);
            }
        }
        for (String k : DAY_KEYS) {
            if (r.has(k)) {
                String v = Json.day(r.date(k).toLocalDate());
                if (!v.equals(u.acc.path(k).asText(null))) {
                    checkFrozen(frozen, k);
                    u.acc.put(k, v);
                }
            }
        }
        for (String k : FLAG_KEYS) {
            if (r.b(k) != null) {
                u.acc.put(k, r.b(k));
            }
        }
        if (r.i("gender") != null) {
            u.acc.put("gender", r.i("gender"));
        }
        // "PLZ Ort", a postcode or a town; an empty input leaves them as they are.
        String input = r.p("postcode_input");
        if (input != null && !input.trim().isEmpty()) {
            JsonNode city = SearchArea.place(input);
            if (city == null) {
                throw ApiError.invalid("postcode_input", "Diesen Ort kennen wir nicht");
            }
            u.acc.put("postcode", SearchArea.postcode(input, city));
            u.acc.put("town", SearchArea.town(input, city));
        }
        String email = r.p("email");
        if (email != null && !email.equalsIgnoreCase(u.acc.path("email").asText())) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw ApiError.invalid("email", "ist keine gültige E-Mail-Adresse");
            }
            if (db.userByEmail(email) != null) {
                throw ApiError.invalid("email", "ist bereits vergeben");
            }
            u.acc.put("email", email);
        }
        if (r.p("password") != null && !r.p("password").isEmpty()) {
            if (u.password != null && !u.password.equals(r.p("password_current"))) {
                throw ApiError.invalid("password_current", "ist falsch");
            }
            if (r.p("password").length() < 6) {
                throw ApiError.invalid("password", "ist zu kurz (mindestens 6 Zeichen)");
            }
            if (r.has("password_confirmation") && !r.p("password").equals(r.p("password_confirmation"))) {
                throw ApiError.invalid("password_confirmation", "stimmt nicht mit Passwort überein");
            }
            u.password = r.p("password");
        }
        for (Db.Upload up : r.files("picture")) {
            u.pictureUrl = CarArea.store(db, r, up);
        }
        return db.accountJson(u, r.base());
    }

    private static void checkFrozen(JsonNode frozen, String key) {
        for (Iterator<JsonNode> it = frozen.elements(); it.hasNext(); ) {
            if (it.next().asText().equals(key)) {
                throw ApiError.invalid(key, "kann nach einer Buchung nicht mehr geändert werden");
            }
        }
    }
}
