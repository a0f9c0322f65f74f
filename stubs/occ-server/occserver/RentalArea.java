/*
 * Stand-in for the car-sharing platform's server: requests, offers and rentals (a request is
 * answered by the owner with an offer, which the renter confirms into a rental), the hub lists,
 * hiding entries, and ratings. The actions behind the web pages (accept, decline, confirm, cancel,
 * renew, rate) live here too.
 */
package occserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class RentalArea {
    private static final String API = "/api/v1";
    static final int PAGE_SIZE = 10;
    private final OccServer s;
    private final Db db;

    RentalArea(OccServer s) {
        this.s = s;
        this.db = s.db;
    }

    static Map<Integer, Db.Booking> table(Db db, String type) {
        return type.equals("Request") ? db.requests : type.equals("Offer") ? db.offers : db.rentals;
    }

    /** Status as of now: waiting requests and offers time out, rentals run and finish. */
    static String status(Db.Booking b, String type) {
        ZonedDateTime now = Json.now();
        if (type.equals("Rental")) {
            if ("cancelled".equals(b.status)) {
                return b.status;
            }
            return now.isBefore(b.from) ? "active" : now.isBefore(b.until) ? "running" : "finished";
        }
        if ("waiting".equals(b.status) && now.isAfter(expires(b))) {
            b.status = "timeout";
        }
        return b.status;
    }

    static ZonedDateTime expires(Db.Booking b) {
        ZonedDateTime e = b.createdAt.plusHours(48);
        return e.isBefore(b.from) ? e : b.from;
    }

    static boolean rated(Db db, Db.Booking rental, int userId) {
        for (Db.Rating r : db.ratings.values()) {
            if (r.rentalId == rental.id && r.raterId == userId) {
                return true;
            }
        }
        return false;
    }

    static List<String> abilities(Db db, Db.Booking b, String type, Db.User viewer) {
        List<String> out = new ArrayList<>();
        boolean owner = viewer != null && viewer.id == b.ownerId;
        boolean renter = viewer != null && viewer.id == b.renterId;
        String st = status(b, type);
        if (type.equals("Request") && st.equals("waiting")) {
            if (owner) {
                out.add("accept");
                out.add("reject");
            }
            if (renter) {
                out.add("cancel");
            }
        } else if (type.equals("Offer") && st.equals("waiting")) {
            if (renter) {
                out.add("confirm");
                out.add("reject");
            }
            if (owner) {
                out.add("cancel");
            }
        } else if (type.equals("Rental")) {
            if (st.equals("active") && (owner || renter)) {
                out.add("cancel");
            }
            if (renter && (st.equals("active") || st.equals("running"))) {
                out.add("renew");
            }
            if (st.equals("finished") && (owner || renter) && !rated(db, b, viewer.id)) {
                out.add("rate");
            }
        }
        return out;
    }

    /** The Request, Offer or Rental model as the viewer sees it. */
    static ObjectNode bookingJson(Db db, Db.Booking b, String type, Db.User viewer, String base) {
        ObjectNode o = Json.o();
        o.put("id", b.id);
        o.put("status", status(b, type));
        o.put("from", Json.date(b.from));
        o.put("until", Json.date(b.until));
        o.put("km_max", b.kmMax);
        o.put("created_at", Json.date(b.createdAt));
        o.put("role", viewer != null && viewer.id == b.ownerId ? "owner" : "driver");
        o.put("message", b.message);
        o.put("reject_message", b.rejectMessage);
        o.put("is_instant_booking", b.instant);
        o.put("is_public", false);
        o.put("is_renewal", b.renewalOf != null);
        if (b.renewalOf != null) {
            o.put("renewal_of_rental_id", b.renewalOf);
        }
        Db.Car car = db.cars.get(b.carId);
        o.set("car", CarArea.carJson(db, car, viewer, base, true));
        if (!car.locations.isEmpty()) {
            o.set("car_location", car.locations.get(0));
        }
        Db.User renter = db.users.get(b.renterId);
        o.set("user", db.userJson(renter, viewer, base));
        o.set("pricing", SearchArea.pricing(car, b.from, b.until, b.kmMax));
        ArrayNode ab = o.putArray("abilities");
        for (String a : abilities(db, b, type, viewer)) {
            ab.add(a);
        }
        o.putArray("secondary_driver_invitations");
        if (type.equals("Request")) {
            o.put("expired_at", Json.date(expires(b)));
            o.put("sent_at", Json.date(b.createdAt));
            if (b.offerId != null) {
                o.put("offer_id", b.offerId);
            }
        } else if (type.equals("Offer")) {
            o.put("expired_at", Json.date(expires(b)));
            o.put("request_id", b.requestId);
            o.put("is_correction", false);
            if (b.rentalId != null) {
                o.put("rental_id", b.rentalId);
            }
        } else {
            ArrayNode rs = o.putArray("ratings");
            for (Db.Rating r : db.ratings.values()) {
                if (r.rentalId == b.id) {
                    rs.add(db.ratingJson(r, r.ratedCarId != null ? "car" : "user", base));
                }
            }
            o.put("has_locked_ratings", false);
            boolean renewed = false;
            for (Db.Booking q : db.requests.values()) {
                renewed |= b.id == (q.renewalOf == null ? -1 : q.renewalOf) && "answered".equals(q.status);
            }
            o.put("has_been_renewed", renewed);
            o.put("cancellation_state", "cancelled".equals(b.status) ? "cancelled" : "none");
        }
        return o;
    }

    /** The UserInteraction model. */
    static ObjectNode interactionJson(Db db, Db.Interaction i, String base) {
        Db.User viewer = db.users.get(i.userId);
        ObjectNode o = Json.o();
        o.put("id", i.id);
        o.put("created_at", Json.date(i.createdAt));
        o.put("role", i.role);
        o.put("seen_in_stream", i.seen);
        o.put("hidden_in_home", i.hidden);
        o.put("hideable", true);
        o.put("action", i.action);
        o.put("autoplay", i.autoplay);
        o.put("notification_identifier", SocialArea.underscore(i.thingType) + "." + i.action);
        if (i.carId != null) {
            o.put("car_id", i.carId);
        }
        if (i.initiatorId != null && db.users.containsKey(i.initiatorId)) {
            o.set("initiator", db.userJson(db.users.get(i.initiatorId), viewer, base));
        }
        if (i.partnerId != null && db.users.containsKey(i.partnerId)) {
            o.set("partner", db.userJson(db.users.get(i.partnerId), viewer, base));
        }
        o.put("thing_type", i.thingType);
        o.set("thing", SocialArea.thingJson(db, i.thingType, i.thingId, viewer, base));
        if (i.thingType.equals("Message")) {
            o.put("message", db.messages.get(i.thingId).body);
        }
        return o;
    }

    /** Tells both sides of a booking about something that happened to it. */
    void notifyBoth(Db.Booking b, String type, String action, int initiatorId) {
        notifyBoth(db, b, type, action, initiatorId);
    }

    static void notifyBoth(Db db, Db.Booking b, String type, String action, Integer initiatorId) {
        db.interact(b.renterId, "driver", initiatorId, b.ownerId, type, b.id, action, b.carId);
        db.interact(b.ownerId, "owner", initiatorId, b.renterId, type, b.id, action, b.carId);
    }

    /** Makes the entries for what time brought about: timed-out requests and offers, rentals started or ended. */
    static void tick(Db db) {
        for (String type : new String[]{"Request", "Offer"}) {
            for (Db.Booking b : table(db, type).values()) {
                if (status(b, type).equals("timeout") && b.noted.add("timeout")) {
                    notifyTimed(db, b, type, "timeout", type.equals("Request") ? b.renterId : b.ownerId);
                }
            }
        }
        for (Db.Booking b : db.rentals.values()) {
            String st = status(b, "Rental");
            if ((st.equals("running") || st.equals("finished")) && b.noted.add("started")) {
                notifyTimed(db, b, "Rental", "started", b.renterId);
            }
            if (st.equals("finished") && b.noted.add("finished")) {
                notifyTimed(db, b, "Rental", "finished", b.renterId);
            }
        }
    }

    /** Time did it, not a user: the entry names the party whose thing it is (the app shows "from"/"to" him) and is new to both. */
    static void notifyTimed(Db db, Db.Booking b, String type, String action, int initiatorId) {
        db.interact(b.renterId, "driver", initiatorId, b.ownerId, type, b.id, action, b.carId).seen = false;
        db.interact(b.ownerId, "owner", initiatorId, b.renterId, type, b.id, action, b.carId).seen = false;
    }

    Db.Booking createRequest(Db.User u, Db.Car c, ZonedDateTime from, ZonedDateTime until, int km, String message,
                             boolean instant, Integer renewalOf) {
        if (c.ownerId == u.id) {
            throw new ApiError(403, "not_allowed", "Dein eigenes Auto kannst Du nicht anfragen.");
        }
        if (from == null || until == null || !until.isAfter(from)) {
            throw ApiError.invalid("until", "muss nach dem Beginn liegen");
        }
        if (from.isBefore(Json.now().minusMinutes(5))) {
            throw ApiError.invalid("from", "liegt in der Vergangenheit");
        }
        if (!SearchArea.available(db, c, from, until)) {
            throw new ApiError(409, "conflict", "Das Auto ist in diesem Zeitraum nicht verfügbar.");
        }
        if (instant && !c.data.path("is_instant_bookable").asBoolean(false)) {
            throw ApiError.invalid("is_instant_booking", "Dieses Auto kann nicht sofort gebucht werden");
        }
        Db.Booking q = new Db.Booking();
        q.id = db.id();
        q.carId = c.id;
        q.renterId = u.id;
        q.ownerId = c.ownerId;
        q.from = from;
        q.until = until;
        q.kmMax = km;
        q.message = message;
        q.instant = instant;
        q.renewalOf = renewalOf;
        db.requests.put(q.id, q);
        notifyBoth(q, "Request", "created", u.id);
        if (instant) {
            makeOffer(q, null);
        }
        return q;
    }

    /** The owner answers a waiting request with an offer. */
    Db.Booking makeOffer(Db.Booking q, String message) {
        if (!"waiting".equals(status(q, "Request"))) {
            throw new ApiError(409, "conflict", "Diese Anfrage ist nicht mehr offen.");
        }
        Db.Booking o = new Db.Booking();
        o.id = db.id();
        o.carId = q.carId;
        o.renterId = q.renterId;
        o.ownerId = q.ownerId;
        o.from = q.from;
        o.until = q.until;
        o.kmMax = q.kmMax;
        o.message = message;
        o.instant = q.instant;
        o.renewalOf = q.renewalOf;
        o.requestId = q.id;
        db.offers.put(o.id, o);
        q.status = "answered";
        q.answeredAt = Json.now();
        q.offerId = o.id;
        notifyBoth(o, "Offer", "created", q.ownerId);
        return o;
    }

    void rejectRequest(Db.Booking q, String message) {
        if (!"waiting".equals(status(q, "Request"))) {
            throw new ApiError(409, "conflict", "Diese Anfrage ist nicht mehr offen.");
        }
        q.status = "rejected";
        q.answeredAt = Json.now();
        q.rejectMessage = message;
        notifyBoth(q, "Request", "rejected", q.ownerId);
    }

    void cancel(Db.Booking b, String type, int byUserId) {
        List<String> ab = abilities(db, b, type, db.users.get(byUserId));
        if (!ab.contains("cancel")) {
            throw new ApiError(409, "conflict", "Das kann nicht mehr storniert werden.");
        }
        b.status = "cancelled";
        notifyBoth(b, type, "cancelled", byUserId);
    }

    /** The renter confirms an offer: the rental is made. */
    Db.Booking confirmOffer(Db.Booking o) {
        if (!"waiting".equals(status(o, "Offer"))) {
            throw new ApiError(409, "conflict", "Dieses Angebot ist nicht mehr offen.");
        }
        Db.Car c = db.cars.get(o.carId);
        if (!SearchArea.available(db, c, o.from, o.until)) {
            throw new ApiError(409, "conflict", "Das Auto ist in diesem Zeitraum nicht mehr verfügbar.");
        }
        Db.Booking r = new Db.Booking();
        r.id = db.id();
        r.carId = o.carId;
        r.renterId = o.renterId;
        r.ownerId = o.ownerId;
        r.from = o.from;
        r.until = o.until;
        r.kmMax = o.kmMax;
        r.instant = o.instant;
        r.offerId = o.id;
        r.renewalOf = o.renewalOf;
        r.status = "booked";
        db.rentals.put(r.id, r);
        o.status = "accepted";
        o.rentalId = r.id;
        notifyBoth(r, "Rental", "created", o.renterId);
        return r;
    }

    void rejectOffer(Db.Booking o) {
        if (!"waiting".equals(status(o, "Offer"))) {
            throw new ApiError(409, "conflict", "Dieses Angebot ist nicht mehr offen.");
        }
        o.status = "rejected";
        notifyBoth(o, "Offer", "rejected", o.renterId);
    }

    ObjectNode rate(Db.User u, Db.Booking rent, Integer carRating, Integer userRating, String comment, String base) {
        if (u.id != rent.renterId && u.id != rent.ownerId) {
            throw ApiError.forbidden();
        }
        if (!"finished".equals(status(rent, "Rental"))) {
            throw new ApiError(403, "not_allowed", "Bewerten kannst Du erst nach dem Ende der Miete.");
        }
        if (rated(db, rent, u.id)) {
            throw new ApiError(409, "conflict", "Du hast diese Miete schon bewertet.");
        }
        // A rating is negative (-1), neutral (0) or positive (1).
        if (userRating == null || userRating < -1 || userRating > 1) {
            throw ApiError.invalid("user_rating_rating", "muss -1, 0 oder 1 sein");
        }
        boolean renter = u.id == rent.renterId;
        Db.Rating ur = new Db.Rating();
        ur.id = db.id();
        ur.rentalId = rent.id;
        ur.raterId = u.id;
        ur.ratedUserId = renter ? rent.ownerId : rent.renterId;
        ur.rating = userRating;
        ur.comment = comment;
        db.ratings.put(ur.id, ur);
        db.interact(ur.ratedUserId, renter ? "owner" : "driver", u.id, u.id, "UserRating", ur.id, "created", rent.carId);
        db.social(renter ? "new_owner_rating_by_followee" : "new_driver_rating_by_followee", "UserRating", ur.id, u.id);
        ObjectNode o = Json.o();
        o.set("user_rating", db.ratingJson(ur, "user", base));
        if (renter && carRating != null) {
            if (carRating < -1 || carRating > 1) {
                throw ApiError.invalid("car_rating_rating", "muss -1, 0 oder 1 sein");
            }
            Db.Rating cr = new Db.Rating();
            cr.id = db.id();
            cr.rentalId = rent.id;
            cr.raterId = u.id;
            cr.ratedCarId = rent.carId;
            cr.rating = carRating;
            db.ratings.put(cr.id, cr);
            db.interact(rent.ownerId, "owner", u.id, u.id, "CarRating", cr.id, "created", rent.carId);
            o.set("car_rating", db.ratingJson(cr, "car", base));
        }
        return o;
    }

    /** The viewer's latest visible interaction for each of the things that pass the filter, newest first, one page. */
    private ArrayNode hub(Req r, String[] types, String[] statuses, boolean archive) {
        Db.User u = r.user();
        List<Db.Interaction> latest = new ArrayList<>();
        for (Db.Interaction i : db.interactions.values()) {
            if (i.userId != u.id || !java.util.Arrays.asList(types).contains(i.thingType)) {
                continue;
            }
            Db.Booking b = table(db, i.thingType).get(i.thingId);
            boolean match = java.util.Arrays.asList(statuses).contains(status(b, i.thingType));
            for (int k = 0; k < latest.size(); k++) {
                if (latest.get(k).thingType.equals(i.thingType) && latest.get(k).thingId == i.thingId) {
                    latest.remove(k);
                }
            }
            if (match && !(archive && i.hidden)) {
                latest.add(i);
            }
        }
        Collections.sort(latest, new Comparator<Db.Interaction>() {
            public int compare(Db.Interaction a, Db.Interaction b) {
                return b.id - a.id;
            }
        });
        return page(r, latest);
    }

    ArrayNode page(Req r, List<Db.Interaction> list) {
        int page = r.i("page") == null ? 1 : Math.max(1, r.i("page"));
        ArrayNode out = Json.a();
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(list.size(), page * PAGE_SIZE); k++) {
            out.add(interactionJson(db, list.get(k), r.base()));
        }
        return out;
    }

    private Db.Interaction ownInteraction(Req r) {
        Db.User u = r.user();
        Db.Interaction i = db.interactions.get(SocialArea.num(r.arg(0)));
        if (i == null || i.userId != u.id) {
            throw ApiError.notFound();
        }
        return i;
    }

    Db.Booking party(Req r, String type, String id) {
        Db.User u = r.user();
        Db.Booking b = table(db, type).get(SocialArea.num(id));
        if (b == null) {
            throw ApiError.notFound();
        }
        if (b.renterId != u.id && b.ownerId != u.id) {
            throw ApiError.forbidden();
        }
        return b;
    }

    void register() {
        s.route("POST", API + "/requests", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.Car c = db.carByKey(r.p("car_id") == null ? "" : r.p("car_id"));
                if (c == null || !CarArea.isPublic(c)) {
                    throw ApiError.notFound();
                }
                Db.Booking q = createRequest(u, c, r.date("from"), r.date("until"), r.i("km_max") == null ? 0 : r.i("km_max"),
                        r.p("message"), Boolean.TRUE.equals(r.b("is_instant_booking")), null);
                return bookingJson(db, q, "Request", u, r.base());
            }
        });
        s.route("GET", API + "/rentals/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                return bookingJson(db, party(r, "Rental", r.arg(0)), "Rental", r.user(), r.base());
            }
        });
        s.route("POST", API + "/rentals/{id}/ratings", new OccServer.Handler() {
            public Object handle(Req r) {
                return rate(r.user(), party(r, "Rental", r.arg(0)), r.i("car_rating_rating"), r.i("user_rating_rating"),
                        r.p("user_rating_comment"), r.base());
            }
        });
        s.route("GET", API + "/hub/rentals", new OccServer.Handler() {
            public Object handle(Req r) {
                return hub(r, new String[]{"Rental"}, new String[]{"active", "running"}, false);
            }
        });
        s.route("GET", API + "/hub/requests_and_offers", new OccServer.Handler() {
            public Object handle(Req r) {
                return hub(r, new String[]{"Request", "Offer"}, new String[]{"waiting"}, false);
            }
        });
        s.route("GET", API + "/hub/archive", new OccServer.Handler() {
            public Object handle(Req r) {
                return hub(r, new String[]{"Request", "Offer", "Rental"},
                        new String[]{"finished", "cancelled", "rejected", "timeout"}, true);
            }
        });
        s.route("POST", API + "/user_interactions/{id}/hide", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Interaction i = ownInteraction(r);
                i.hidden = true;
                return interactionJson(db, i, r.base());
            }
        });
        s.route("POST", API + "/user_interactions/{id}/seen", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Interaction i = ownInteraction(r);
                i.seen = true;
                return interactionJson(db, i, r.base());
            }
        });
    }
}
