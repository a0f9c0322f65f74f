/*
 * Stand-in for the car-sharing platform's server: a car's damages and its block dates (one-off,
 * daily or weekly series; one occurrence or the whole series can be deleted).
 */
package occserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

class CarExtras {
    private static final String API = "/api/v1";
    private final OccServer s;
    private final CarArea cars;
    private final Db db;

    CarExtras(OccServer s, CarArea cars) {
        this.s = s;
        this.cars = cars;
        this.db = s.db;
    }

    /** The occurrences [from, until] of a block date that start before windowUntil and end after windowFrom. */
    static List<ZonedDateTime[]> occurrences(Db.BlockDate b, ZonedDateTime windowFrom, ZonedDateTime windowUntil) {
        List<ZonedDateTime[]> out = new ArrayList<>();
        int step = "daily".equals(b.mode) ? 1 : "weekly".equals(b.mode) ? 7 : 0;
        ZonedDateTime from = b.from;
        ZonedDateTime until = b.until;
        for (int n = 0; n < 5000; n++) {
            if (windowUntil != null && !from.isBefore(windowUntil)) {
                break;
            }
            if (b.repeatUntil != null && from.isAfter(b.repeatUntil)) {
                break;
            }
            boolean excepted = false;
            for (ZonedDateTime x : b.exceptions) {
                excepted |= x.toLocalDate().equals(from.toLocalDate());
            }
            if (!excepted && (windowFrom == null || until.isAfter(windowFrom))) {
                out.add(new ZonedDateTime[]{from, until});
            }
            if (step == 0) {
                break;
            }
            from = from.plusDays(step);
            until = until.plusDays(step);
        }
        return out;
    }

    private ObjectNode damageJson(Db.Damage d, Req r) {
        ObjectNode o = d.data.deepCopy();
        o.put("id", d.id);
        o.put("state", d.state);
        o.put("created_at", Json.date(d.createdAt));
        ArrayNode pics = o.putArray("pictures");
        for (String url : d.pictureUrls) {
            pics.add(Db.picture(url.substring(url.lastIndexOf('/') + 1), url));
        }
        Db.User rep = db.users.get(d.reporterId);
        if (rep != null) {
            o.set("reporting_user", db.userJson(rep, r.userOrNull(), r.base()));
        }
        o.put("checksum", Integer.toHexString(o.toString().hashCode()));
        return o;
    }

    private Db.Damage damage(Req r) {
        Db.User u = r.user();
        Db.Damage d = db.damages.get(SocialArea.num(r.arg(0)));
        if (d == null) {
            throw ApiError.notFound();
        }
        if (db.cars.get(d.carId).ownerId != u.id && d.reporterId != u.id) {
            throw ApiError.forbidden();
        }
        return d;
    }

    private ObjectNode blockJson(Db.BlockDate b, ZonedDateTime from, ZonedDateTime until) {
        ObjectNode o = Json.o();
        o.put("id", b.id);
        o.put("repetition_mode", b.mode);
        o.put("from", Json.date(b.from));
        o.put("until", Json.date(b.until));
        if (b.repeatUntil != null) {
            o.put("repeat_until", Json.date(b.repeatUntil));
        }
        List<ZonedDateTime[]> occ = occurrences(b, from, until);
        o.put("last_until", Json.date(occ.isEmpty() ? b.until : occ.get(occ.size() - 1)[1]));
        ArrayNode ex = o.putArray("exceptions");
        for (ZonedDateTime x : b.exceptions) {
            ex.add(Json.date(x));
        }
        o.put("disabled", false);
        return o;
    }

    void register() {
        s.route("GET", API + "/account/cars/{car}/damages", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = cars.ownCar(r, r.arg(0));
                ArrayNode out = Json.a();
                // A resolved (repaired) damage is no longer one the car has.
                for (Db.Damage d : db.damages.values()) {
                    if (d.carId == c.id && !"resolved".equals(d.state)) {
                        out.add(damageJson(d, r));
                    }
                }
                return out;
            }
        });
        s.route("POST", API + "/account/cars/{car}/damages", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = cars.ownCar(r, r.arg(0));
                if (r.p("kind") == null) {
                    throw ApiError.invalid("kind", "muss ausgewählt werden");
                }
                Db.Damage d = new Db.Damage();
                d.id = db.id();
                d.carId = c.id;
                d.reporterId = r.user().id;
                d.data.put("kind", r.p("kind"));
                d.data.put("title", CarArea.rules().get("damage_titles").path(r.p("kind")).asText(r.p("kind")));
                d.data.put("description", r.p("description"));
                ArrayNode pos = d.data.putArray("positions");
                for (String p : r.list("positions")) {
                    pos.add(p);
                }
                for (Db.Upload up : r.files("pictures")) {
                    d.pictureUrls.add(CarArea.store(db, r, up));
                }
                db.damages.put(d.id, d);
                return damageJson(d, r);
            }
        });
        s.route("GET", API + "/damages/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                return damageJson(damage(r), r);
            }
        });
        s.route("POST", API + "/damages/{id}/resolve", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Damage d = damage(r);
                d.state = "resolved";
                return damageJson(d, r);
            }
        });
        s.route("GET", API + "/account/cars/{car}/block_dates", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = cars.ownCar(r, r.arg(0));
                ZonedDateTime from = r.date("from");
                ZonedDateTime until = r.date("until");
                ArrayNode out = Json.a();
                for (Db.BlockDate b : db.blockDates.values()) {
                    if (b.carId == c.id && !occurrences(b, from, until).isEmpty()) {
                        out.add(blockJson(b, from, until));
                    }
                }
                // Rentals block the car too; they are shown but cannot be changed here.
                for (Db.Booking rent : db.rentals.values()) {
                    if (rent.carId == c.id && !"cancelled".equals(rent.status)
                            && (until == null || rent.from.isBefore(until)) && (from == null || rent.until.isAfter(from))) {
                        ObjectNode o = out.addObject();
                        o.put("id", rent.id);
                        o.put("repetition_mode", "none");
                        o.put("from", Json.date(rent.from));
                        o.put("until", Json.date(rent.until));
                        o.put("last_until", Json.date(rent.until));
                        o.putArray("exceptions");
                        o.put("disabled", true);
                        o.set("rental", RentalArea.bookingJson(db, rent, "Rental", r.user(), r.base()));
                    }
                }
                return out;
            }
        });
        s.route("POST", API + "/account/cars/{car}/block_dates", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = cars.ownCar(r, r.arg(0));
                Db.BlockDate b = new Db.BlockDate();
                b.from = r.date("from");
                b.until = r.date("until");
                if (b.from == null || b.until == null || b.until.isBefore(b.from)) {
                    throw ApiError.invalid("until", "muss nach dem Beginn liegen");
                }
                b.mode = r.p("repetition_mode") == null ? "none" : r.p("repetition_mode");
                if (!b.mode.matches("none|daily|weekly")) {
                    throw ApiError.invalid("repetition_mode", "ist unbekannt");
                }
                b.repeatUntil = r.date("repeat_until");
                b.id = db.id();
                b.carId = c.id;
                db.blockDates.put(b.id, b);
                return blockJson(b, b.from, b.from.plusMonths(1));
            }
        });
        s.route("DELETE", API + "/account/cars/{car}/block_dates/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Car c = cars.ownCar(r, r.arg(0));
                Db.BlockDate b = db.blockDates.get(SocialArea.num(r.arg(1)));
                if (b == null || b.carId != c.id) {
                    throw ApiError.notFound();
                }
                ObjectNode o = Json.o();
                ZonedDateTime only = r.date("only");
                if (only != null && !"none".equals(b.mode)) {
                    b.exceptions.add(only);
                    o.put("status", "exception_created");
                    ObjectNode ex = o.putObject("exception");
                    ex.put("block_date", b.id);
                    ex.put("start_time", Json.date(only));
                } else {
                    db.blockDates.remove(b.id);
                    o.put("status", "deleted");
                }
                return o;
            }
        });
    }
}
