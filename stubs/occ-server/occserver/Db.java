/*
 * Stand-in for the car-sharing platform's server: everything it keeps, in memory, and the JSON
 * shapes (the SDK's models) of the stored things.
 */
package occserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Db {

    static class Upload {
        final String name;
        final String contentType;
        final byte[] data;

        Upload(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    static class User {
        int id;
        String token;
        /** Profile and settings as the Account model names them. */
        ObjectNode acc = Json.o();
        String password;
        String fbId;
        String googleEmail;
        String pictureUrl;
        boolean deleted;
        ZonedDateTime createdAt = Json.now();
        Set<Integer> followedCars = new HashSet<>();
        /** The bank account payouts go to (the payouts page). */
        String payoutHolder;
        String payoutIban;
    }

    static class Picture {
        int id;
        String url;
    }

    static class Car {
        int id;
        int ownerId;
        String nickUrl;
        /** Attributes as the Car model names them (enums as their wire strings). */
        ObjectNode data = Json.o();
        List<Picture> pictures = new ArrayList<>();
        Integer defaultPicture;
        List<ObjectNode> locations = new ArrayList<>();
        String state;
        ZonedDateTime createdAt = Json.now();
        ZonedDateTime updatedAt = Json.now();
        boolean stickerOrdered;
    }

    static class BlockDate {
        int id;
        int carId;
        String mode;
        ZonedDateTime from;
        ZonedDateTime until;
        ZonedDateTime repeatUntil;
        /** Start times of the occurrences taken out of the series. */
        List<ZonedDateTime> exceptions = new ArrayList<>();
    }

    static class Damage {
        int id;
        int carId;
        int reporterId;
        ObjectNode data = Json.o();
        List<String> pictureUrls = new ArrayList<>();
        String state = "open";
        ZonedDateTime createdAt = Json.now();
    }

    static class Booking {
        int id;
        int carId;
        int renterId;
        int ownerId;
        ZonedDateTime from;
        ZonedDateTime until;
        int kmMax;
        String message;
        String rejectMessage;
        String status = "waiting";
        boolean instant;
        ZonedDateTime createdAt = Json.now();
        /** Request: its offer; offer: its request and rental; rental: its offer. */
        Integer requestId;
        Integer offerId;
        Integer rentalId;
        Integer renewalOf;
        /** What the lists were already told: "timeout", "started", "finished". */
        Set<String> noted = new HashSet<>();
        /** Request: when the owner answered it (offer or refusal). */
        ZonedDateTime answeredAt;
    }

    static class Rating {
        int id;
        int rentalId;
        int raterId;
        Integer ratedUserId;
        Integer ratedCarId;
        int rating;
        String comment;
        ZonedDateTime createdAt = Json.now();
    }

    /** One entry of a user's lists: hub, notifications, messages. */
    static class Interaction {
        int id;
        int userId;
        String role;
        Integer initiatorId;
        Integer partnerId;
        String thingType;
        int thingId;
        String action;
        Integer carId;
        boolean seen;
        boolean hidden;
        boolean autoplay;
        ZonedDateTime createdAt = Json.now();
    }

    static class Message {
        int id;
        int fromId;
        int toId;
        String body;
        ZonedDateTime createdAt = Json.now();
        Set<Integer> deletedFor = new HashSet<>();
    }

    static class Cms {
        int id;
        String title;
        String body;
        String targetUrl;
    }

    static class Friendship {
        int id;
        int userId;
        int friendId;
        String status = "pending";
        String via = "platform";
    }

    static class Social {
        int id;
        String kind;
        String thingType;
        int thingId;
        int initiatorId;
        ZonedDateTime createdAt = Json.now();
    }

    int nextId = 1;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    final Map<Integer, Car> cars = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<Integer, BlockDate> blockDates = new LinkedHashMap<>();
    final Map<Integer, Damage> damages = new LinkedHashMap<>();
    final Map<Integer, Booking> requests = new LinkedHashMap<>();
    final Map<Integer, Booking> offers = new LinkedHashMap<>();
    final Map<Integer, Booking> rentals = new LinkedHashMap<>();
    final Map<Integer, Rating> ratings = new LinkedHashMap<>();
    final Map<Integer, Interaction> interactions = new LinkedHashMap<>();
    final Map<Integer, Message> messages = new LinkedHashMap<>();
    final Map<Integer, Cms> cms = new LinkedHashMap<>();
    final Map<Integer, Friendship> friendships = new LinkedHashMap<>();
    final Map<Integer, Social> socials = new LinkedHashMap<>();
    final List<Integer> stickerOrders = new ArrayList<>();

    void clear() {
        nextId = 1;
        for (Map<?, ?> m : new Map<?, ?>[]{users, sessions, cars, uploads, blockDates, damages, requests, offers,
                rentals, ratings, interactions, messages, cms, friendships, socials}) {
            m.clear();
        }
        stickerOrders.clear();
    }

    int id() {
        return nextId++;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && email != null && email.equalsIgnoreCase(u.acc.path("email").asText())) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User u : users.values()) {
            if (!u.deleted && (u.token.equals(token) || String.valueOf(u.id).equals(token))) {
                return u;
            }
        }
        return null;
    }

    Car carByKey(String key) {
        for (Car c : cars.values()) {
            if (c.nickUrl.equals(key) || String.valueOf(c.id).equals(key)) {
                return c;
            }
        }
        return null;
    }

    /** Adds an entry to a user's lists and returns it. */
    Interaction interact(int userId, String role, Integer initiatorId, Integer partnerId, String thingType,
                         int thingId, String action, Integer carId) {
        Interaction i = new Interaction();
        i.id = id();
        i.userId = userId;
        i.role = role;
        i.initiatorId = initiatorId;
        i.partnerId = partnerId;
        i.thingType = thingType;
        i.thingId = thingId;
        i.action = action;
        i.carId = carId;
        i.seen = initiatorId != null && initiatorId == userId;
        interactions.put(i.id, i);
        return i;
    }

    /** Records a news item for the grouped social interactions. */
    void social(String kind, String thingType, int thingId, int initiatorId) {
        Social s = new Social();
        s.id = id();
        s.kind = kind;
        s.thingType = thingType;
        s.thingId = thingId;
        s.initiatorId = initiatorId;
        socials.put(s.id, s);
    }

    // ---- JSON shapes ----

    static ObjectNode picture(String token, String url) {
        ObjectNode p = Json.o();
        p.put("token", token);
        p.put("url", url);
        return p;
    }

    /** The User model; the e-mail only for the user himself. */
    ObjectNode userJson(User u, User viewer, String base) {
        ObjectNode o = Json.o();
        o.put("token", u.token);
        o.put("href", base + "/nutzer/" + u.token);
        String first = u.acc.path("first_name").asText("");
        String last = u.acc.path("last_name").asText("");
        o.put("name", (first + " " + (last.isEmpty() ? "" : last.substring(0, 1) + ".")).trim());
        o.put("first_name", first);
        o.put("last_name", last);
        if (u.acc.has("gender")) {
            o.set("gender", u.acc.get("gender"));
        }
        o.put("created_at", Json.date(u.createdAt));
        if (u.pictureUrl != null) {
            o.set("picture", picture("u" + u.id, u.pictureUrl));
        }
        for (String k : new String[]{"description", "town"}) {
            if (u.acc.hasNonNull(k)) {
                o.set(k, u.acc.get(k));
            }
        }
        o.put("user_kind", "private");
        o.put("is_deleted", u.deleted);
        o.set("badges", Json.a());
        int asDriver = 0;
        int asOwner = 0;
        for (Booking r : rentals.values()) {
            if (!"cancelled".equals(r.status)) {
                asDriver += r.renterId == u.id ? 1 : 0;
                asOwner += r.ownerId == u.id ? 1 : 0;
            }
        }
        o.put("rentals_as_driver_count", asDriver);
        o.put("rentals_as_owner_count", asOwner);
        int followers = 0;
        int followees = 0;
        for (Friendship f : friendships.values()) {
            if (f.status.equals("accepted")) {
                followers += f.friendId == u.id ? 1 : 0;
                followees += f.userId == u.id ? 1 : 0;
            }
        }
        o.put("followers_count", followers);
        o.put("followees_count", followees);
        // Of the requests he was asked (not instant, no longer waiting, not withdrawn): the share he answered
        // and his mean time to answer in minutes; none before anyone asked.
        int asked = 0;
        int answered = 0;
        long minutes = 0;
        for (Booking q : requests.values()) {
            String st = RentalArea.status(q, "Request");
            if (q.ownerId == u.id && !q.instant && !st.equals("waiting") && !st.equals("cancelled")) {
                asked++;
                if (q.answeredAt != null) {
                    answered++;
                    minutes += java.time.Duration.between(q.createdAt, q.answeredAt).toMinutes();
                }
            }
        }
        if (asked > 0) {
            o.put("response_rate", (float) answered / asked);
        }
        if (answered > 0) {
            o.put("response_time", (int) (minutes / answered));
        }
        ArrayNode rs = Json.a();
        int sum = 0;
        int pos = 0;
        int neg = 0;
        for (Rating r : ratings.values()) {
            if (r.ratedUserId != null && r.ratedUserId == u.id) {
                rs.add(ratingJson(r, "user", base));
                sum += r.rating;
                pos += r.rating > 0 ? 1 : 0;
                neg += r.rating < 0 ? 1 : 0;
            }
        }
        o.set("ratings", rs);
        o.put("ratings_count", rs.size());
        if (rs.size() > 0) {
            o.put("average_rating", (float) sum / rs.size());
        }
        ObjectNode counts = o.putObject("itemized_ratings_count");
        counts.put("positive", pos);
        counts.put("neutral", rs.size() - pos - neg);
        counts.put("negative", neg);
        if (viewer != null) {
            ObjectNode fc = o.putObject("follow_connection");
            fc.put("followed_by_current_user", accepted(viewer.id, u.id));
            fc.put("follows_current_user", accepted(u.id, viewer.id));
        }
        if (viewer != null && viewer.id == u.id) {
            o.put("email", u.acc.path("email").asText());
        }
        return o;
    }

    /** True when userId asked friendId for friendship and it was accepted. */
    boolean accepted(int userId, int friendId) {
        Friendship f = friendshipBetween(userId, friendId);
        return f != null && f.status.equals("accepted");
    }

    Friendship friendshipBetween(int userId, int friendId) {
        for (Friendship f : friendships.values()) {
            if (f.userId == userId && f.friendId == friendId && !f.status.equals("deleted") && !f.status.equals("rejected")) {
                return f;
            }
        }
        return null;
    }

    /** The Account model: the user with his private data and settings. */
    ObjectNode accountJson(User u, String base) {
        ObjectNode o = userJson(u, u, base);
        o.setAll(u.acc);
        if (u.acc.hasNonNull("town")) {
            // The account's town is "PLZ Ort" (the app splits it at the first space); a user's profile has the town alone.
            o.put("town", u.acc.get("postcode").asText() + " " + u.acc.get("town").asText());
        }
        ArrayNode frozen = o.putArray("frozen");
        int rented = o.path("rentals_as_driver_count").asInt() + o.path("rentals_as_owner_count").asInt();
        if (rented > 0) {
            frozen.add("first_name").add("last_name").add("birthday");
        }
        o.set("traits", Json.a());
        o.put("confirmed", true);
        o.put("not_validated", !u.acc.hasNonNull("license_no"));
        o.put("payouts_configured", u.payoutIban != null);
        o.put("pending_conflicts_count", 0);
        o.put("has_payment_demands", false);
        o.put("has_deleted_interactions", false);
        return o;
    }

    ObjectNode ratingJson(Rating r, String type, String base) {
        ObjectNode o = Json.o();
        o.put("rating", r.rating);
        o.put("comment", r.comment);
        o.put("created_at", Json.date(r.createdAt));
        o.put("rating_type", type);
        o.put("unlocked", true);
        User rater = users.get(r.raterId);
        if (rater != null) {
            ObjectNode ru = o.putObject("rating_user");
            ru.put("token", rater.token);
            ru.put("name", rater.acc.path("first_name").asText());
            if (rater.pictureUrl != null) {
                ru.set("picture", picture("u" + rater.id, rater.pictureUrl));
            }
        }
        return o;
    }
}
