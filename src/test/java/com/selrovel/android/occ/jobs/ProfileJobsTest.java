package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.activity.GalleryActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * View a car's profile, request or book it, fill in missing data, follow, share, re-activate
 * a hidden car from its push: from the app's start, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private static final String PICTURE = "src/main/res/drawable/car_placeholder_limousine.png";

    private Host host;
    private Seed seed;
    private String ownerToken;
    private String renterToken;
    private String nick;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Starts the app; Otto lists a car (with the extra attributes given), Anna signs up (with her personal data
     * when complete is true); then the one named logs in through the onboarding.
     */
    private void start(String login, boolean complete, String... carAttributes) throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        seed = new Seed(host.server());
        ownerToken = seed.user("otto@example.org", "geheim123", "Otto", "Wagner");
        seed.send("PATCH", ownerToken, "/account", "street", "Hauptstraße 1", "postcode_input", "10115",
                "mobile_no", "0171 1234567");
        String[] base = {"nick", "Blauer Golf", "car_type", "1", "car_model_id", "101", "to_pay_per_day", "40",
                "to_pay_per_week", "200", "to_pay_per_quickie", "15",
                "car_locations_attributes[0][street]", "Hauptstraße 1",
                "car_locations_attributes[0][postcode_input]", "10115"};
        String[] all = new String[base.length + carAttributes.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(carAttributes, 0, all, base.length, carAttributes.length);
        nick = seed.send("POST", ownerToken, "/account/cars", all).get("nick_url").asText();
        renterToken = seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        if (complete) {
            seed.send("PATCH", renterToken, "/account", "street", "Gartenweg 2", "postcode_input", "20095",
                    "mobile_no", "0172 7654321", "license_type", "german", "license_no", "B072RRE2I55",
                    "license_received", "2010-05-01", "identity_number", "T22000129", "identity_issue_office",
                    "Stadt Hamburg", "identity_issue_date", "2018-03-01");
        }
        host.logIn(login, "geheim123");
        // The log-in's answer may take a while on a busy machine; the link below is opened after it.
        for (int i = 0; i < 5 && !(host.activity() instanceof MainActivity); i++) {
            host.settle();
        }
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    private void openProfile() {
        host.open("http://localhost/autos/" + nick);
    }

    /** Picks day {@code daysAhead} from today, then day {@code daysAhead + length}, in the period dialog, and saves. */
    private void pickPeriod(int daysAhead, int length) {
        host.calendarDay(daysAhead);
        host.calendarDay(daysAhead + length);
        host.tap("buttonSave");
    }

    /** Sets the hour in the time picker that the field opens and confirms it, with no time for the server to answer. */
    private void setHourAtOnce(String field, int hour) {
        host.view(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) host.openDialog();
        picker.updateTime(hour, 0);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
    }

    @Test
    public void profileShowsPhotosSpecsPriceOwnerAndRatings() throws Exception {
        start("anna@example.org", true, "is_instant_bookable", "true", "seats_count", "5", "kw", "81");
        seed.send("POST", ownerToken, "/account/cars/" + nick + "/pictures", "data", "@" + PICTURE);
        seed.send("POST", ownerToken, "/account/cars/" + nick + "/pictures", "data", "@" + PICTURE);
        // Carla booked the car before and rated it.
        String carla = seed.user("carla@example.org", "geheim123", "Carla", "Roth");
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 1);
        Calendar until = (Calendar) from.clone();
        until.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        // She asked for it once before, and Otto declined at once.
        JsonNode asked = seed.send("POST", carla, "/requests", "car_id", nick, "from", iso.format(from.getTime()),
                "until", iso.format(until.getTime()), "km_max", "100");
        seed.send("POST", ownerToken, "/meine-anfragen/" + asked.get("id").asText(), "do", "reject");
        JsonNode request = seed.send("POST", carla, "/requests", "car_id", nick, "from", iso.format(from.getTime()),
                "until", iso.format(until.getTime()), "km_max", "100", "is_instant_booking", "true");
        seed.send("POST", carla, "/meine-angebote/" + request.get("offer_id").asText(), "do", "confirm");
        seed.send("POST", carla, "/admin/clock", "advance_hours", "72");
        String rental = seed.send("GET", carla, "/hub/archive").get(0).get("thing").get("id").asText();
        seed.send("POST", carla, "/rentals/" + rental + "/ratings", "car_rating_rating", "1", "user_rating_rating", "1",
                "user_rating_comment", "Sauber und pünktlich.");

        openProfile();
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Volkswagen Golf", "40 €", "Sofort buchen",
                "Otto W.", "100%", "0 Minuten", "81 kW / 110 PS", "Hauptstraße 1, 10115", "(1)")));
        host.tapChild("imgPager", 0);
        assertEquals(GalleryActivity.class, host.activity().getClass());
        assertTrue(host.texts().contains("Bild 1 von 2"));
    }

    @Test
    public void bookInstantlyOpensTheOffer() throws Exception {
        start("anna@example.org", true, "is_instant_bookable", "true");
        openProfile();
        host.tap("btnInstantBook");
        host.waitMillis(1000);
        host.tap("btnBookBottom");
        pickPeriod(3, 2);
        host.tap("btnBookBottom");
        host.type("edtMessage", "Sofort bitte.");
        host.tap("btnBook");
        assertEquals(WebviewActivity.class, host.activity().getClass());
        String page = host.activity().getIntent().toUri(0);
        assertTrue(page, page.contains("meine-angebote"));
    }

    @Test
    public void requestWaitsForAMessageThenLeadsToTheBookingOverview() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.tap("btnBook");
        host.waitMillis(1000);
        host.tap("btnBookBottom");
        pickPeriod(2, 1);
        assertTrue(host.texts().contains("Gesamtpreis"));
        host.tap("btnBookBottom");
        assertFalse(host.view("btnBook").isEnabled());
        host.type("edtMessage", "Hallo Otto, ich würde gern Deinen Golf leihen.");
        assertTrue(host.view("btnBook").isEnabled());
        host.tap("btnBook");
        host.dialog("Zur Buchungsübersicht");
        assertEquals(WebviewActivity.class, host.activity().getClass());
        JsonNode requests = seed.send("GET", ownerToken, "/hub/requests_and_offers");
        assertEquals("Hallo Otto, ich würde gern Deinen Golf leihen.",
                requests.get(0).get("thing").get("message").asText());
    }

    @Test
    public void periodDialogShowsTheLatestRangesStatusOnly() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.tap("btnBook");
        host.waitMillis(1000);
        host.tap("btnBookBottom");
        host.calendarDay(2);
        // The return moves to 19:00, then, before that range's answer arrives, to 10:00, before the pickup.
        setHourAtOnce("txtReturnTime", 19);
        setHourAtOnce("txtReturnTime", 10);
        host.settle();
        assertFalse(host.view("buttonSave").isEnabled());

        // Cancelled while the answer for 19:00 is on its way.
        host.server().hold(true);
        setHourAtOnce("txtReturnTime", 19);
        host.view("buttonCancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.server().hold(false);
        host.settle();
        assertTrue(host.view("btnBookBottom").isShown());
    }

    @Test
    public void mapOfACarTakenDownOpensNothing() throws Exception {
        start("anna@example.org", true);
        seed.send("DELETE", ownerToken, "/account/cars/" + nick);
        openProfile();
        Intent asked = host.lastOutside();
        host.tapChild("mapView", 0);
        assertSame(asked, host.lastOutside());
    }

    @Test
    public void tooManyKmForTheNewPeriodShowTheLimit() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.tap("btnBook");
        host.waitMillis(1000);
        host.tap("btnBookBottom");
        pickPeriod(2, 2);
        host.set("sbMaxDistance", "24");
        host.tap("layoutFrom");
        pickPeriod(5, 0);
        assertEquals("Es sind nur maximal 500 km für diesen Zeitraum versicherbar.", message());
    }

    @Test
    public void missingDataIsFilledInBeforeTheRequest() throws Exception {
        start("anna@example.org", false);
        openProfile();
        host.tap("btnBook");
        host.waitMillis(1000);
        host.tap("btnBookBottom");
        pickPeriod(2, 1);
        host.tap("btnBookBottom");
        host.type("edtMessage", "Hallo Otto!");
        host.tap("btnBook");
        host.type("edtFirstName", "");
        host.tap("toolbarButton");
        assertEquals("Bitte gib Deinen Vornamen ein", message());
        host.dialog("positive");
        host.type("edtFirstName", "Anna");
        host.type("edtStreet", "Gartenweg 2");
        host.type("edtPostalCode", "22765");
        host.type("edtCity", "Hamburg");
        host.type("edtMobileNo", "0172 7654321");
        host.tap("toolbarButton");
        host.tap("toolbarButton");
        assertEquals("Bitte gib Deine Führerscheinnummer ein", message());
        host.dialog("positive");
        host.type("edtDriverLicenseNumber", "B072RRE2I55");
        host.tap("layDriversLicenseDate");
        host.dialog("positive");
        host.tap("toolbarButton");
        host.type("edtIdentityNumber", "T22000129");
        host.type("edtIdentityIssueOffice", "Stadt Hamburg");
        host.tap("layIdentityIssueDate");
        host.dialog("positive");
        host.tap("toolbarButton");
        JsonNode account = seed.send("GET", renterToken, "/account");
        assertEquals("22765 Hamburg", account.get("town").asText());
        assertEquals("T22000129", account.get("identity_number").asText());
    }

    @Test
    public void followAndUnfollowFromTheToolbar() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.menu("favorite_car");
        assertEquals("Das Auto wurde Deinen Favoriten hinzugefügt.", host.lastToast());
        assertEquals(1, seed.send("GET", renterToken, "/account/followed_cars").size());
        host.menu("favorite_car");
        assertEquals("Das Auto wurde aus Deinen Favoriten entfernt.", host.lastToast());
        assertEquals(0, seed.send("GET", renterToken, "/account/followed_cars").size());
    }

    @Test
    public void shareByMailFacebookAndShareSheet() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.menu("share_car");
        host.dialog("Email");
        assertEquals("Auf Deinem Gerät ist keine E-Mail-App eingerichtet.", message());
        host.dialog("positive");

        host.installMailApp();
        host.menu("share_car");
        host.dialog("Email");
        Intent sent = host.lastOutside();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        String body = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Blauer Golf") && body.contains("Otto W.") && !body.contains("$"));

        host.menu("share_car");
        host.dialog("Facebook");
        assertEquals("Dafür brauchst Du die Facebook-App.", host.lastToast());
        host.menu("share_car");
        host.dialog("mehr");
        assertEquals(Intent.ACTION_CHOOSER, host.lastOutside().getAction());
        String text = host.lastOutside().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(": Volkswagen Golf „Blauer Golf“"));
    }

    @Test
    public void hiddenCarIsActivatedFromItsPush() throws Exception {
        start("otto@example.org", true);
        seed.send("PATCH", ownerToken, "/account/cars/" + nick, "hidden", "true");
        // Otto leaves the app; the push comes later.
        host.back();
        Bundle push = new Bundle();
        push.putString("event_notification_identifier", "car.deactivated");
        push.putString("event_thing_id", nick);
        push.putString("event", "Dein Auto ist nicht mehr zu sehen.");
        host.push(push);
        host.tapNotificationAction("Jetzt aktivieren");
        assertEquals("Dein Auto wurde aktiviert.", message());
        assertFalse(seed.send("GET", ownerToken, "/account/cars/" + nick).get("hidden").asBoolean());
    }

    /** The text of the message dialog on top. */
    private String message() {
        List<String> texts = host.texts();
        return texts.get(texts.size() - 2);
    }

    @Test
    public void aPastDayInTheProfilesCalendarIsRefused() throws Exception {
        start("anna@example.org", true);
        openProfile();
        host.calendarDay(-1);
        assertTrue(host.describe(), host.describe().contains(
                host.activity().getString(com.selrovel.android.occ.R.string.cant_request_in_past)));
    }
}
