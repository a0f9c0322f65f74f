/*
 * Stand-in for the car-sharing platform's server: messages between members, hub notifications
 * (CMS documents and system notices, added through POST /admin/notifications), event status and its counts,
 * the grouped news items, and platform friendships.
 */
package occserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SocialArea {
    private static final String API = "/api/v1";
    private static final String[] KINDS = {"new_user_nearby", "new_car_nearby", "new_group_nearby", "new_group",
            "new_post_in_followed_group", "new_post_by_followee", "new_owner_rating_by_followee",
            "new_driver_rating_by_followee", "new_badge_for_followee", "new_car_by_followee", "other"};
    private final OccServer s;
    private final Db db;
    private final RentalArea rentals;

    SocialArea(OccServer s) {
        this.s = s;
        this.db = s.db;
        this.rentals = new RentalArea(s);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "SecondaryDriverInvitation" -> "secondary_driver_invitation". */
    static String underscore(String type) {
        return type.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    /** The thing of an interaction or news item, as the model its type names. */
    static JsonNode thingJson(Db db, String type, int id, Db.User viewer, String base) {
        if (type.equals("Request") || type.equals("Offer") || type.equals("Rental")) {
            return RentalArea.bookingJson(db, RentalArea.table(db, type).get(id), type, viewer, base);
        } else if (type.equals("Message")) {
            ObjectNode o = Json.o();
            o.put("message", db.messages.get(id).body);
            return o;
        } else if (type.equals("UserRating") || type.equals("CarRating")) {
            Db.Rating r = db.ratings.get(id);
            ObjectNode o = db.ratingJson(r, type.equals("CarRating") ? "car" : "user", base);
            if (r.ratedUserId != null) {
                o.set("rated_user", db.userJson(db.users.get(r.ratedUserId), viewer, base));
            } else {
                o.set("rated_car", CarArea.carJson(db, db.cars.get(r.ratedCarId), viewer, base, false));
            }
            return o;
        } else if (type.equals("User")) {
            return db.userJson(db.users.get(id), viewer, base);
        } else if (type.equals("Car")) {
            return CarArea.carJson(db, db.cars.get(id), viewer, base, true);
        } else if (type.equals("CmsDocument")) {
            Db.Cms c = db.cms.get(id);
            ObjectNode o = Json.o();
            o.put("id", c.id);
            o.put("title", c.title);
            o.put("body", c.body);
            o.put("target_url", c.targetUrl);
            o.putArray("pictures");
            return o;
        } else if (type.equals("PlatformFriendship")) {
            return friendshipJson(db, db.friendships.get(id), viewer, base);
        }
        return Json.o();
    }

    static ObjectNode friendshipJson(Db db, Db.Friendship f, Db.User viewer, String base) {
        Db.User user = db.users.get(f.userId);
        Db.User friend = db.users.get(f.friendId);
        Db.User other = viewer != null && viewer.id == f.userId ? friend : user;
        ObjectNode o = Json.o();
        o.put("id", f.id);
        o.put("display_name", (other.acc.path("first_name").asText() + " " + other.acc.path("last_name").asText()).trim());
        o.put("image_url", other.pictureUrl);
        o.put("via", f.via);
        o.put("status", f.status);
        o.set("user", db.userJson(user, viewer, base));
        // The friend as seen by the viewer (the other side), like display_name.
        o.set("friend_as_user", db.userJson(other, viewer, base));
        return o;
    }

    private List<Db.Interaction> mine(Db.User u, boolean messages) {
        List<Db.Interaction> out = new ArrayList<>();
        for (Db.Interaction i : db.interactions.values()) {
            if (i.userId == u.id && i.thingType.equals("Message") == messages
                    && !(messages && db.messages.get(i.thingId).deletedFor.contains(u.id))) {
                out.add(i);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * A mailbox notification: a notice about the user or his car, or a CMS document. Bookings are in the hub's
     * other lists, friendships in the friends tab.
     */
    private static boolean notice(Db.Interaction i) {
        return i.thingType.equals("User") || i.thingType.equals("Car") || i.thingType.equals("CmsDocument");
    }

    private ArrayNode unread(Req r, Db.User u, String type) {
        ArrayNode out = Json.a();
        for (Db.Interaction i : mine(u, type.equals("Message"))) {
            if (!i.seen && (type.equals("*") ? notice(i) : type.equals(i.thingType))) {
                out.add(RentalArea.interactionJson(db, i, r.base()));
            }
        }
        return out;
    }

    private ObjectNode eventStatus(Req r) {
        Db.User u = r.user();
        ObjectNode o = Json.o();
        ObjectNode un = o.putObject("unread");
        un.set("messages", unread(r, u, "Message"));
        un.set("offers", unread(r, u, "Offer"));
        un.set("rentals", unread(r, u, "Rental"));
        un.set("requests", unread(r, u, "Request"));
        un.set("notifications", unread(r, u, "*"));
        ObjectNode im = o.putObject("important");
        ArrayNode active = im.putArray("active_rentals");
        ArrayNode rating = im.putArray("rentals_needing_rating");
        ArrayNode all = im.putArray("rentals");
        for (Db.Booking b : db.rentals.values()) {
            if (b.renterId == u.id || b.ownerId == u.id) {
                String st = RentalArea.status(b, "Rental");
                ObjectNode j = RentalArea.bookingJson(db, b, "Rental", u, r.base());
                all.add(j);
                if (st.equals("active") || st.equals("running")) {
                    active.add(j);
                }
                if (st.equals("finished") && !RentalArea.rated(db, b, u.id)) {
                    rating.add(j);
                }
            }
        }
        ArrayNode offers = im.putArray("pending_offers");
        for (Db.Booking b : db.offers.values()) {
            if (b.renterId == u.id && RentalArea.status(b, "Offer").equals("waiting")) {
                offers.add(RentalArea.bookingJson(db, b, "Offer", u, r.base()));
            }
        }
        ArrayNode requests = im.putArray("pending_requests");
        for (Db.Booking b : db.requests.values()) {
            if (b.ownerId == u.id && RentalArea.status(b, "Request").equals("waiting")) {
                requests.add(RentalArea.bookingJson(db, b, "Request", u, r.base()));
            }
        }
        im.putArray("payment_demands");
        im.putArray("pending_invitations");
        ArrayNode fr = im.putArray("pending_friendships");
        for (Db.Friendship f : db.friendships.values()) {
            if (f.friendId == u.id && f.status.equals("pending")) {
                fr.add(friendshipJson(db, f, u, r.base()));
            }
        }
        return o;
    }

    private Db.User partner(Req r) {
        Db.User p = db.userByToken(r.arg(0));
        if (p == null) {
            throw ApiError.notFound();
        }
        return p;
    }

    private boolean between(Db.Message m, int a, int b) {
        return (m.fromId == a && m.toId == b) || (m.fromId == b && m.toId == a);
    }

    private Db.Friendship friendship(Req r) {
        Db.Friendship f = db.friendships.get(num(r.arg(0)));
        Db.User u = r.user();
        if (f == null || (f.userId != u.id && f.friendId != u.id)) {
            throw ApiError.notFound();
        }
        return f;
    }

    private Db.Friendship answer(Req r, String status) {
        Db.Friendship f = friendship(r);
        if (f.friendId != r.user().id) {
            throw ApiError.forbidden();
        }
        if (!f.status.equals("pending")) {
            throw new ApiError(409, "conflict", "Diese Anfrage ist nicht mehr offen.");
        }
        f.status = status;
        db.interact(f.userId, "user", f.friendId, f.friendId, "PlatformFriendship", f.id, status, null);
        return f;
    }

    void register() {
        s.route("GET", API + "/message_partners", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                List<Integer> order = new ArrayList<>();
                List<Db.Message> last = new ArrayList<>();
                List<Db.Message> all = new ArrayList<>(db.messages.values());
                Collections.reverse(all);
                for (Db.Message m : all) {
                    int other = m.fromId == u.id ? m.toId : m.toId == u.id ? m.fromId : -1;
                    if (other >= 0 && !m.deletedFor.contains(u.id) && !order.contains(other)) {
                        order.add(other);
                        last.add(m);
                    }
                }
                ArrayNode out = Json.a();
                int page = r.i("page") == null ? 1 : Math.max(1, r.i("page"));
                for (int k = (page - 1) * RentalArea.PAGE_SIZE; k < Math.min(order.size(), page * RentalArea.PAGE_SIZE); k++) {
                    Db.User p = db.users.get(order.get(k));
                    ObjectNode o = db.userJson(p, u, r.base());
                    int fresh = 0;
                    for (Db.Interaction i : mine(u, true)) {
                        fresh += !i.seen && i.partnerId != null && i.partnerId == p.id ? 1 : 0;
                    }
                    o.put("new_in_stream_count", fresh);
                    o.put("last_message", last.get(k).body);
                    o.put("conversation_key", p.token);
                    out.add(o);
                }
                return out;
            }
        });
        s.route("DELETE", API + "/message_partners/{partner}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.User p = partner(r);
                for (Db.Message m : db.messages.values()) {
                    if (between(m, u.id, p.id)) {
                        m.deletedFor.add(u.id);
                    }
                }
                return null;
            }
        });
        s.route("GET", API + "/message_partners/{partner}/messages", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.User p = partner(r);
                List<Db.Interaction> list = new ArrayList<>();
                for (Db.Interaction i : mine(u, true)) {
                    if (i.partnerId != null && i.partnerId == p.id) {
                        list.add(i);
                    }
                }
                return rentals.page(r, list);
            }
        });
        s.route("POST", API + "/message_partners/{partner}/messages", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.User p = partner(r);
                if (p.id == u.id) {
                    throw new ApiError(403, "not_allowed", "Du kannst Dir nicht selbst schreiben.");
                }
                if (r.p("body") == null || r.p("body").trim().isEmpty()) {
                    throw ApiError.invalid("body", "muss ausgefüllt werden");
                }
                Db.Message m = new Db.Message();
                m.id = db.id();
                m.fromId = u.id;
                m.toId = p.id;
                m.body = r.p("body");
                db.messages.put(m.id, m);
                db.interact(p.id, "recipient", u.id, u.id, "Message", m.id, "created", null);
                return RentalArea.interactionJson(db, db.interact(u.id, "sender", u.id, p.id, "Message", m.id, "created", null), r.base());
            }
        });
        s.route("POST", API + "/message_partners/{partner}/seen", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.User p = partner(r);
                for (Db.Interaction i : mine(u, true)) {
                    if (i.partnerId != null && i.partnerId == p.id) {
                        i.seen = true;
                    }
                }
                return null;
            }
        });
        s.route("GET", API + "/hub/notifications", new OccServer.Handler() {
            public Object handle(Req r) {
                List<Db.Interaction> list = new ArrayList<>();
                for (Db.Interaction i : mine(r.user(), false)) {
                    if (notice(i) && (!Boolean.TRUE.equals(r.b("autoplay_only")) || i.autoplay)) {
                        list.add(i);
                    }
                }
                return rentals.page(r, list);
            }
        });
        s.route("POST", "/admin/notifications", new OccServer.Handler() {
            public Object handle(Req r) {
                if (r.p("identifier") != null) {
                    // A system notice about the user or his car: "user.missing_picture", "car.missing_picture" ...
                    Db.User u = db.userByToken(r.p("user"));
                    String[] kind = r.p("identifier").split("\\.", 2);
                    Db.Car car = kind[0].equals("car") ? db.carByKey(r.p("car")) : null;
                    if (u == null || kind.length < 2 || (kind[0].equals("car") && car == null)) {
                        throw ApiError.notFound();
                    }
                    db.interact(u.id, "user", null, null, car != null ? "Car" : "User", car != null ? car.id : u.id,
                            kind[1], car != null ? car.id : null);
                    return null;
                }
                Db.Cms c = new Db.Cms();
                c.id = db.id();
                c.title = r.p("title");
                c.body = r.p("body");
                c.targetUrl = r.p("target_url");
                db.cms.put(c.id, c);
                Db.User only = r.p("user") == null ? null : db.userByToken(r.p("user"));
                for (Db.User u : db.users.values()) {
                    if (!u.deleted && (only == null || only.id == u.id)) {
                        db.interact(u.id, "user", null, null, "CmsDocument", c.id, "created", null).autoplay =
                                Boolean.TRUE.equals(r.b("autoplay"));
                    }
                }
                return thingJson(db, "CmsDocument", c.id, null, r.base());
            }
        });
        s.route("POST", "/admin/clock", new OccServer.Handler() {
            public Object handle(Req r) {
                Json.aheadHours += r.i("advance_hours") == null ? 0 : r.i("advance_hours");
                ObjectNode o = Json.o();
                o.put("now", Json.date(Json.now()));
                return o;
            }
        });
        s.route("GET", API + "/account/event_status", new OccServer.Handler() {
            public Object handle(Req r) {
                return eventStatus(r);
            }
        });
        s.route("GET", API + "/account/event_status_counts", new OccServer.Handler() {
            public Object handle(Req r) {
                ObjectNode full = eventStatus(r);
                ObjectNode o = Json.o();
                for (String part : new String[]{"unread", "important"}) {
                    ObjectNode counts = o.putObject(part);
                    java.util.Iterator<String> it = full.get(part).fieldNames();
                    while (it.hasNext()) {
                        String k = it.next();
                        if (!k.equals("rentals") || part.equals("unread")) {
                            counts.put(k, full.get(part).get(k).size());
                        }
                    }
                }
                return o;
            }
        });
        s.route("GET", API + "/social_interactions/grouped", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                List<String> kinds = r.list("kinds");
                int page = r.i("page") == null ? 1 : Math.max(1, r.i("page"));
                ObjectNode o = Json.o();
                // Asked to group some kinds: those come in their own lists, all the others together under "other".
                List<Object[]> rest = new ArrayList<>();
                for (String kind : KINDS) {
                    ArrayNode list = o.putArray(kind);
                    if (kind.equals("other")) {
                        continue;
                    }
                    List<Db.Social> items = new ArrayList<>();
                    for (Db.Social so : db.socials.values()) {
                        boolean followee = db.accepted(u.id, so.initiatorId);
                        boolean match = kind.endsWith("_by_followee")
                                ? followee && (so.kind.equals(kind) || (kind.equals("new_car_by_followee") && so.kind.equals("new_car_nearby")))
                                : so.kind.equals(kind);
                        if (match && so.initiatorId != u.id && stillThere(so)) {
                            items.add(0, so);
                        }
                    }
                    if (!kinds.isEmpty() && !kinds.contains(kind)) {
                        for (Db.Social so : items) {
                            rest.add(new Object[]{kind, so});
                        }
                        continue;
                    }
                    for (int k = (page - 1) * RentalArea.PAGE_SIZE; k < Math.min(items.size(), page * RentalArea.PAGE_SIZE); k++) {
                        list.add(newsJson(items.get(k), kind, u, r.base()));
                    }
                }
                Collections.sort(rest, new java.util.Comparator<Object[]>() {
                    public int compare(Object[] a, Object[] b) {
                        return ((Db.Social) b[1]).id - ((Db.Social) a[1]).id;
                    }
                });
                ArrayNode other = (ArrayNode) o.get("other");
                for (int k = (page - 1) * RentalArea.PAGE_SIZE; k < Math.min(rest.size(), page * RentalArea.PAGE_SIZE); k++) {
                    other.add(newsJson((Db.Social) rest.get(k)[1], (String) rest.get(k)[0], u, r.base()));
                }
                return o;
            }
        });
        s.route("GET", API + "/platform_friendships", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                ArrayNode out = Json.a();
                for (Db.Friendship f : db.friendships.values()) {
                    if ((f.userId == u.id && (f.status.equals("pending") || f.status.equals("accepted")))
                            || (f.friendId == u.id && f.status.equals("accepted"))) {
                        out.add(friendshipJson(db, f, u, r.base()));
                    }
                }
                return out;
            }
        });
        s.route("GET", API + "/platform_friendships/inbox", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                ArrayNode out = Json.a();
                for (Db.Friendship f : db.friendships.values()) {
                    if (f.friendId == u.id && f.status.equals("pending")) {
                        out.add(friendshipJson(db, f, u, r.base()));
                    }
                }
                return out;
            }
        });
        s.route("POST", API + "/users/{user}/platform_friendships", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.User u = r.user();
                Db.User other = db.userByToken(r.arg(0));
                if (other == null) {
                    throw ApiError.notFound();
                }
                if (other.id == u.id) {
                    throw new ApiError(403, "not_allowed", "Du kannst Dich nicht selbst als Freund hinzufügen.");
                }
                Db.Friendship asked = db.friendshipBetween(other.id, u.id);
                if (db.friendshipBetween(u.id, other.id) != null || (asked != null && asked.status.equals("accepted"))) {
                    // The app tells this case by its reason (PlatformFriendshipCallback).
                    throw new CarArea.ReasonError(new ApiError(403, "not_allowed", "Ihr seid schon verbunden."),
                            "must_not_be_already_requested");
                }
                Db.Friendship f = new Db.Friendship();
                f.id = db.id();
                f.userId = u.id;
                f.friendId = other.id;
                Db.Friendship reverse = db.friendshipBetween(other.id, u.id);
                if (reverse != null) {
                    // The other side asked first: both directions are friends now.
                    f.status = "accepted";
                    reverse.status = "accepted";
                }
                db.friendships.put(f.id, f);
                db.interact(other.id, "user", u.id, u.id, "PlatformFriendship", f.id, "created", null);
                return friendshipJson(db, f, u, r.base());
            }
        });
        s.route("POST", API + "/platform_friendships/{id}/accept", new OccServer.Handler() {
            public Object handle(Req r) {
                return friendshipJson(db, answer(r, "accepted"), r.user(), r.base());
            }
        });
        s.route("POST", API + "/platform_friendships/{id}/reject", new OccServer.Handler() {
            public Object handle(Req r) {
                return friendshipJson(db, answer(r, "rejected"), r.user(), r.base());
            }
        });
        s.route("DELETE", API + "/platform_friendships/{id}", new OccServer.Handler() {
            public Object handle(Req r) {
                Db.Friendship f = friendship(r);
                f.status = "deleted";
                return friendshipJson(db, f, r.user(), r.base());
            }
        });
    }

    private ObjectNode newsJson(Db.Social so, String kind, Db.User u, String base) {
        ObjectNode j = Json.o();
        j.put("id", so.id);
        j.put("kind", kind);
        j.put("created_at", Json.date(so.createdAt));
        j.put("updated_at", Json.date(so.createdAt));
        j.put("thing_type", so.thingType);
        j.set("thing", thingJson(db, so.thingType, so.thingId, u, base));
        j.set("initiator", db.userJson(db.users.get(so.initiatorId), u, base));
        return j;
    }

    /** A news item whose car is no longer listed or whose user has gone is left out. */
    private boolean stillThere(Db.Social so) {
        if (so.thingType.equals("Car")) {
            return CarArea.listed(db.cars.get(so.thingId));
        }
        if (so.thingType.equals("User")) {
            return !db.users.get(so.thingId).deleted;
        }
        return true;
    }
}
