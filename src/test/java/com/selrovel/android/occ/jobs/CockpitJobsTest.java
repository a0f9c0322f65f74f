/*
 * Robolectric tests that drive the app through Host (taps, list rows, dialogs, forms in web pages)
 * while Seed sends other users' actions straight to the server. Most tests begin with start(),
 * which launches the app and signs up Anna and Ben; the helpers then build cars, requests, offers
 * and finished rentals through the REST API and the web-form routes. The order of these steps
 * matters: a car needs its owner's address first, an offer exists only after the owner accepts a
 * request, and it becomes a rental once the renter confirms it. Server time moves only through
 * clock(), whose running total in advanced lets stop() wind it back. serverNow() reads that clock,
 * so request times are always relative to the server's time rather than the test machine's.
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The cockpit tab, a request/offer/rental acted on in its web page, extending a rental, rating a
 * rental (web page and RateFragment), the news tab, new members/cars nearby, the unread items, a
 * rental's overview: from the launcher, Anna in the app, Ben and Carla acting through the server as their own apps
 * would, time passing on the server's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CockpitJobsTest {

    /**
     * Seconds precision with a zone offset such as +01:00, used both to send request times and to
     * match the server's "now".
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private Host host;
    private Seed seed;
    private String anna;
    private String ben;
    /** Hours the platform's clock was put forward (its clock outlives the server, so it is put back after). */
    private int advanced;

    /**
     * The clock is put back before host.stop(); since advanced sums every hour put forward, a
     * single clock(-advanced) returns the clock to where it started.
     */
    @After
    public void stop() throws Exception {
        if (advanced != 0) {
            clock(-advanced);
        }
        // host stays null if the test failed before Host.start() returned.
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void ownerAnswersRequestsInTheirPagesAndHidesTheDeclinedOneAfterSure() throws Exception {
        start();
        String car = car(anna, "Flitzer");
        // Ben's request starts in 2 hours and Carla's in 50, each lasting 24 hours, so the two
        // periods don't overlap on the same car.
        request(ben, car, 2, 24);
        request(seed.user("carla@example.org", "geheim123", "Carla", "Lang"), car, 50, 24);
        logIn();
        host.tapText("Cockpit");
        java.util.List<String> texts = host.texts();
        assertTrue(texts.contains("Anfragen an Dich") && texts.contains("von Carla L.") && texts.contains("von Ben K."));

        host.row("listRentals", 2);
        host.dialog("Mietübersicht anzeigen");
        assertEquals(WebviewActivity.class, host.activity().getClass());
        host.form("accept", "message", "Gern!");
        assertTrue(host.page().contains("Du hast die Anfrage angenommen."));
        host.back();
        texts = host.texts();
        assertTrue(texts.contains("Angebote") && texts.contains("an Ben K."));
        // Ben's request was seen in its page: only Carla's is new.
        assertTrue(texts.toString(), texts.contains("Cockpit (1)"));

        host.row("listRentals", 2);
        host.dialog("Mietübersicht anzeigen");
        host.form("reject", "reject_message", "Da brauche ich es selbst.");
        host.back();
        assertFalse(host.texts().contains("von Carla L."));

        // The declined request moves to the past tab; answering the first confirmation negatively
        // shows that cancelling keeps the entry.
        host.tapText("Vergangen");
        host.row("listRentals", 0);
        host.dialog("Aus der Liste entfernen");
        assertTrue(host.texts().contains("Bist Du sicher?"));
        host.dialog("negative");
        assertTrue(host.texts().contains("Anfrage abgelehnt"));
        host.row("listRentals", 0);
        host.dialog("Aus der Liste entfernen");
        host.dialog("positive");
        assertEquals("Der Eintrag wurde entfernt.", host.lastToast());
        assertFalse(host.texts().contains("Anfrage abgelehnt"));
        // An empty archive on the server shows that the removal reached the server and was not
        // only hidden in the app.
        assertEquals(0, seed.send("GET", anna, "/hub/archive").size());
    }

    @Test
    public void loggedOutCockpitSendsToTheLogin() throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        host.tap("txtLookAround");
        host.tapText("Cockpit");
        assertTrue(host.texts().contains("Dafür musst Du angemeldet sein."));
        host.dialog("positive");
        assertEquals(AuthActivity.class, host.activity().getClass());
    }

    @Test
    public void cockpitLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
        start();
        String car = car(anna, "Flitzer");
        // Start times 2, 27, 52 ... 277 hours ahead, 25 hours apart, so no two 24-hour periods
        // overlap on the one car.
        for (int i = 0; i < 12; i++) {
            request(ben, car, 2 + 25 * i, 24);
        }
        logIn();
        host.tapText("Cockpit");
        ListView list = (ListView) host.view("listRentals");
        // Scrolling to row 10 reaches the end of the first page, which should make the list load
        // the next one.
        host.scroll("listRentals", 10);
        // Footers are subtracted, so the count is the 12 requests plus one other non-footer row.
        assertEquals(1 + 12, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void renterBooksTheOfferInItsPageAndExtendsTheRunningRental() throws Exception {
        start();
        String car = car(ben, "Brummi");
        int request = request(anna, car, 1, 24);
        // Ben accepts through the web-form route, which turns Anna's request into an offer she
        // then books in the app.
        seed.send("POST", ben, "/meine-anfragen/" + request, "do", "accept");
        logIn();
        host.tapText("Cockpit");
        assertTrue(host.texts().contains("Angebote"));
        host.tap("btnAction");
        host.form("confirm");
        assertTrue(host.page().contains("Gebucht! Gute Fahrt."));
        host.back();

        // The rental was asked to start 1 hour after the request, so 2 hours on it is running.
        clock(2);
        host.tapText("Aktuell");
        assertTrue(host.texts().contains("Laufende Mieten"));
        host.row("listRentals", 1);
        host.dialog("Miete verlängern");
        assertTrue(host.page().contains("Verlängerung anfragen"));
        // The booking ends about 23 hours after the server's current time (1 + 24 - 2), so 40
        // hours from now lies beyond the end and counts as an extension.
        host.form("renew", "until", serverNow().plusHours(40).format(ISO));
        assertTrue(host.page().contains("Deine Verlängerung wurde angefragt."));
    }

    @Test
    public void extendIsNotOfferedToTheOwner() throws Exception {
        start();
        String car = car(anna, "Flitzer");
        int request = request(ben, car, 1, 24);
        seed.send("POST", anna, "/meine-anfragen/" + request, "do", "accept");
        // offerOf takes the renter, here Ben, since the offer belongs to whoever made the request.
        seed.send("POST", ben, "/meine-angebote/" + offerOf(ben), "do", "confirm");
        clock(2);
        logIn();
        host.tapText("Cockpit");
        host.tapText("Aktuell");
        host.row("listRentals", 1);
        assertTrue(host.texts().contains("Mietübersicht anzeigen"));
        assertFalse(host.texts().contains("Miete verlängern"));
    }

    @Test
    public void renterRatesTheFinishedRentalInItsWebPage() throws Exception {
        start();
        // The 30 hours put forward there pass the rental's end, 25 hours after the request, so the
        // rental shows as past.
        finishedRentalOfAnna();
        logIn();
        host.tapText("Cockpit");
        host.tapText("Vergangen");
        host.tap("btnAction2");
        assertTrue(host.page().contains("Bewertung abgeben"));
        host.form("rate", "user_rating_rating", "1", "car_rating_rating", "1", "user_rating_comment", "Prima");
        assertTrue(host.page().contains("Danke für Deine Bewertung!"));
        host.script("close", null);
        assertEquals(MainActivity.class, host.activity().getClass());
        // One user rating and one car rating, both sent by the form above, make the two.
        assertEquals(2, seed.send("GET", ben, "/rentals/" + rentalOf(ben)).get("ratings").size());
    }


    @Test
    public void newsShowsGroupedNewsAndAFriendsRating() throws Exception {
        news();
        String texts = host.texts().toString();
        // \w+ allows one word between NEUE and the noun; Carla's car has no model or photo, so
        // only Ben's Kombi counts as a new car.
        assertTrue(texts, texts.matches(".*2 NEUE \\w+ MITGLIEDER IN DEINER NÄHE!.*"));
        assertTrue(texts, texts.matches(".*1 NEUE \\w+ AUTOS IN DEINER NÄHE!.*"));
        assertTrue(texts, texts.contains("Ben hat Carla L. bewertet"));
        assertTrue(texts, texts.contains("hat Kombi in die CarUnity gebracht!"));
    }

    @Test
    public void newMembersNearbyBefriendTwiceToldAlreadyRequestedAndChat() throws Exception {
        news();
        // Row 0 is the group of new members, row 1 that of new cars, as the assertions in this
        // test and the next show.
        host.row("listFeed", 0);
        assertTrue(host.texts().contains("Neue Mitglieder") && host.texts().contains("Carla L."));
        host.tap("imageButton1");
        assertEquals("Deine Freundschaftsanfrage wurde gesendet.", host.lastToast());
        // A second friendship request to the same member is refused with a different toast.
        host.tap("imageButton1");
        assertEquals("Ihr seid schon befreundet oder die Anfrage läuft bereits.", host.lastToast());
        host.tap("imageButton2");
        assertTrue(host.texts().contains("Chat mit Carla L."));
    }

    @Test
    public void newCarsNearbyRequestTheCarInItsPage() throws Exception {
        news();
        host.row("listFeed", 1);
        assertTrue(host.texts().contains("Neue Autos") && host.texts().contains("Kombi"));
        host.tap("button1");
        assertTrue(host.page().contains("Anfrage senden"));
        // 100 hours ahead of the server's current time, far past the 30 hours news() has put the
        // clock forward.
        OffsetDateTime from = serverNow().plusHours(100);
        host.form("request", "from", from.format(ISO), "until", from.plusHours(24).format(ISO), "km_max", "80");
        assertTrue(host.page().contains("Deine Anfrage wurde gesendet."));
    }

    @Test
    public void unreadListLeadsToRatingTheFinishedRentalWhichAsksForBothRatings() throws Exception {
        start();
        finishedRentalOfAnna();
        logIn();
        host.tapText("News");
        // The offer was seen in its page, where Anna booked it; the rental's start and end are new.
        assertTrue(host.texts().contains("2 BENACHRICHTIGUNGEN"));
        // Opens the unread notifications from the news tab.
        host.tap("ll_system");
        assertTrue(host.texts().contains("2 BUCHUNGEN"));
        host.row("listResults", 1);
        host.tap("btnSend");
        assertTrue(host.texts().contains("Bitte User bewerten"));
        host.dialog("positive");
        host.tap("radUserPositive");
        host.tap("btnSend");
        assertTrue(host.texts().contains("Bitte Auto bewerten"));
        host.dialog("positive");
        host.tap("radCarPositive");
        host.type("edtComment", "Alles bestens");
        host.tap("btnSend");
        assertTrue(host.texts().contains("Deine Bewertung wurde abgegeben. Möchtest Du Deine Bewertung teilen?"));
        assertEquals(2, seed.send("GET", ben, "/rentals/" + rentalOf(ben)).get("ratings").size());
    }

    @Test
    public void unreadListWithTheSessionGoneSendsToTheLogin() throws Exception {
        start();
        finishedRentalOfAnna();
        logIn();
        host.tapText("News");
        // Deleting the account through the API ends Anna's session on the server while the app
        // still holds her token.
        seed.send("DELETE", anna, "/account", "password", "geheim123");
        host.tap("ll_system");
        assertTrue(host.texts().contains("Dafür musst Du angemeldet sein."));
        host.dialog("positive");
        assertEquals(AuthActivity.class, host.activity().getClass());
    }

    @Test
    public void unreadRunningRentalOpensItsOverview() throws Exception {
        start();
        // Starts 1 hour after the request; after clock(2) below, the rental is running, not
        // finished.
        int request = request(anna, car(ben, "Brummi"), 1, 24);
        seed.send("POST", ben, "/meine-anfragen/" + request, "do", "accept");
        seed.send("POST", anna, "/meine-angebote/" + offerOf(anna), "do", "confirm");
        clock(2);
        logIn();
        host.tapText("News");
        host.tap("ll_system");
        assertTrue(host.texts().contains("1 BUCHUNG"));
        host.row("listResults", 0);
        java.util.List<String> texts = host.texts();
        assertTrue(texts.contains("Buchungsübersicht") && texts.contains("Volkswagen Golf \"Brummi\"")
                && texts.contains("Ben") && texts.contains("Standort") && texts.contains("verlängern"));
        host.tap("btn_box_one");
        assertTrue(host.texts().contains("Chat mit Ben K."));
    }

    // ---------------------------------------------------------------- setup

    private void start() throws Exception {
        // The app gets 3000 ms after launch before the first request to the server.
        host = Host.start();
        host.waitMillis(3000);
        seed = new Seed(host.server());
        anna = seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        ben = seed.user("ben@example.org", "geheim123", "Ben", "Kurz");
    }

    private void logIn() {
        host.logIn("anna@example.org", "geheim123");
    }

    /** The owner lists a car; returns its address (nick_url). */
    private String car(String owner, String nick) throws Exception {
        // The owner's street, postcode and mobile number are set before the car is listed.
        seed.send("PATCH", owner, "/account", "street", "Hauptstraße 1", "postcode_input", "10115",
                "mobile_no", "0170 1234567");
        String car = seed.send("POST", owner, "/account/cars", "nick", nick, "car_type", "0", "car_model_id", "101",
                "to_pay_per_day", "35", "car_locations_attributes[0][street]", "Invalidenstraße 10",
                "car_locations_attributes[0][postcode_input]", "10115").get("nick_url").asText();
        // A blank 64 × 36 PNG in a temporary file, deleted when the JVM exits; the "@" prefix
        // makes Seed upload it as multipart.
        java.io.File picture = java.io.File.createTempFile("car", ".png");
        picture.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 36, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", picture);
        seed.send("POST", owner, "/account/cars/" + car + "/pictures", "data", "@" + picture.getPath());
        return car;
    }

    /** The renter asks for the car, from {@code inHours} on the server's clock, for {@code hours}; returns its id. */
    private int request(String renter, String car, int inHours, int hours) throws Exception {
        // Measured from the server's clock, which may already have been put forward earlier in the
        // same test.
        OffsetDateTime from = serverNow().plusHours(inHours);
        return seed.send("POST", renter, "/requests", "car_id", car, "from", from.format(ISO),
                "until", from.plusHours(hours).format(ISO), "km_max", "100").get("id").asInt();
    }

    /** Anna rented Ben's car (he offered, she booked) and the rental is over. */
    private void finishedRentalOfAnna() throws Exception {
        // The rental ends 25 hours after the request (1 + 24), so clock(30) puts it 5 hours in the
        // past.
        int request = request(anna, car(ben, "Brummi"), 1, 24);
        seed.send("POST", ben, "/meine-anfragen/" + request, "do", "accept");
        seed.send("POST", anna, "/meine-angebote/" + offerOf(anna), "do", "confirm");
        clock(30);
    }

    /** Carla joins, Ben (Anna's friend, without a profile photo) lists a car, rents Carla his car and rates her; Anna opens the news. */
    private void news() throws Exception {
        start();
        String carla = seed.user("carla@example.org", "geheim123", "Carla", "Lang");
        // Carla lists a car without model and photo: it is not news yet.
        seed.send("PATCH", carla, "/account", "street", "Hauptstraße 2", "postcode_input", "10115", "mobile_no", "0170 7654321");
        seed.send("POST", carla, "/account/cars", "nick", "Ente", "car_type", "0", "to_pay_per_day", "20",
                "car_locations_attributes[0][street]", "Hauptstraße 2", "car_locations_attributes[0][postcode_input]", "10115");
        // The friendship is made before Ben's rental and rating, so that Anna's news shows Ben's
        // rating of Carla.
        friends(anna, ben);
        finishedRental(carla, ben);
        seed.send("POST", ben, "/rentals/" + rentalOf(ben) + "/ratings", "user_rating_rating", "1",
                "user_rating_comment", "Sehr zuverlässig");
        logIn();
        host.tapText("News");
    }

    /** The renter rented the owner's car and the rental is over. */
    private void finishedRental(String renter, String owner) throws Exception {
        int request = request(renter, car(owner, "Kombi"), 1, 24);
        seed.send("POST", owner, "/meine-anfragen/" + request, "do", "accept");
        seed.send("POST", renter, "/meine-angebote/" + offerOf(renter), "do", "confirm");
        clock(30);
    }

    /** One asks, the other accepts: they are friends on the platform. */
    private void friends(String one, String other) throws Exception {
        // The platform-friendship route takes the other user's token from /account, not their
        // session token.
        String otherToken = seed.send("GET", other, "/account").get("token").asText();
        int id = seed.send("POST", one, "/users/" + otherToken + "/platform_friendships").get("id").asInt();
        seed.send("POST", other, "/platform_friendships/" + id + "/accept");
    }

    private int offerOf(String renter) throws Exception {
        // The first hub entry of type Offer wins; if none is found, the AssertionError fails the
        // test.
        for (JsonNode i : seed.send("GET", renter, "/hub/requests_and_offers")) {
            if (i.get("thing_type").asText().equals("Offer")) {
                return i.get("thing").get("id").asInt();
            }
        }
        throw new AssertionError("no offer");
    }

    private int rentalOf(String user) throws Exception {
        // Takes the first of the important rentals; each test using this creates a single rental
        // for that user.
        return seed.send("GET", user, "/account/event_status").get("important").get("rentals").get(0).get("id").asInt();
    }

    /** Time passes on the platform. */
    private void clock(int hours) throws Exception {
        // No session token: the admin route is sent without one.
        seed.send("POST", null, "/admin/clock", "advance_hours", String.valueOf(hours));
        // Kept so that stop() can put the server's clock back by the same amount.
        advanced += hours;
    }

    private OffsetDateTime serverNow() throws Exception {
        // Advancing by zero leaves the clock where it is and still returns the current server time
        // in "now".
        return OffsetDateTime.parse(seed.send("POST", null, "/admin/clock", "advance_hours", "0").get("now").asText());
    }
}
