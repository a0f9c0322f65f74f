/*
 * Drives the menu area of the app as a logged-in member. logIn() boots a Host, seeds the member
 * through a Seed on its server and logs her in, and openMenu() then also opens SettingsActivity
 * from the tab root. Tests act through Host taps, dialogs, typed text and menu items, and check
 * both the screen and the account as the server returns it from /account. Helpers seed a second
 * user who lists cars and, where needed, a confirmed instant booking so that the member has a
 * rental. Intents the app fires are checked as text through host.describe().
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.activity.SettingsActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

/**
 * The menu, profiles, settings, friends, favourites, recommending and the info pages, from the
 * launcher, signed in as Anna; other users act through the stand-in server (Seed).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Dialog text shown when a mail intent finds no app to take it; the invite, recommend and
     * feedback tests all expect it before installMailApp().
     */
    private static final String NO_MAIL_APP = "Auf Deinem Gerät ist keine E-Mail-App eingerichtet.";

    private Host host;
    private Seed seed;
    /**
     * The member's session token, which Seed sends to act and read as her.
     */
    private String anna;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** Anna exists on the platform and logs in from the onboarding; the tab host shows. */
    private void logIn() throws Exception {
        host = Host.start();
        seed = new Seed(host.server());
        // The member is seeded right after the host starts, before the wait and the login that
        // uses her credentials.
        anna = seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        host.waitMillis(3000);
        host.logIn("anna@example.org", "geheim123");
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    /** Logs in and opens the menu with the tab root's hamburger. */
    private void openMenu() throws Exception {
        logIn();
        host.navigation();
        assertEquals(SettingsActivity.class, host.activity().getClass());
    }

    private JsonNode annasAccount() throws IOException {
        // Fetched afresh on every call, so each assertion sees the server's state at that moment.
        return seed.send("GET", anna, "/account");
    }

    /** Bert, with his contact data, lists a car; returns the car's key. */
    private String bertsCar(String bert, String nick, boolean instant) throws IOException {
        // The owner's street, postcode and mobile number are set first; the car's location repeats
        // the same street and postcode, and instant is sent as the string "true" or "false".
        seed.send("PATCH", bert, "/account", "street", "Hauptstr. 1", "postcode_input", "10115", "mobile_no", "0170123456");
        // The returned nick_url is the key used in /cars/ paths and as car_id in requests.
        return seed.send("POST", bert, "/account/cars", "nick", nick, "car_model_id", "101", "car_type", "1",
                "to_pay_per_day", "30", "is_instant_bookable", String.valueOf(instant),
                "car_locations_attributes[0][street]", "Hauptstr. 1",
                "car_locations_attributes[0][postcode_input]", "10115").get("nick_url").asText();
    }

    /** Anna books Bert's car at once and confirms the offer: she has a rental. */
    private void annaHasARental() throws IOException {
        String car = bertsCar(seed.user("bert@example.org", "geheim123", "Bert", "Kunz"), "Flitzer", true);
        // The start lies a week ahead, cut down to the full hour (a current time of 14:37 gives
        // 14:00), and the booking lasts one day.
        ZonedDateTime from = ZonedDateTime.now().plusDays(7).truncatedTo(ChronoUnit.HOURS);
        // With is_instant_booking the response carries an offer_id, which the member confirms at
        // once.
        JsonNode request = seed.send("POST", anna, "/requests", "car_id", car, "from", from.toString(),
                "until", from.plusDays(1).toString(), "km_max", "100", "is_instant_booking", "true");
        seed.send("POST", anna, "/meine-angebote/" + request.get("offer_id").asText(), "do", "confirm");
    }

    private String text(String idName) {
        // Reads a TextView's current text by its id name; the cast fails if that view is of
        // another type.
        return ((TextView) host.view(idName)).getText().toString();
    }

    // ------------------------------------------------------------------

    @Test
    public void menuShowsTheAccountVersionAndOwnProfile() throws Exception {
        openMenu();
        // The menu header shows the account's e-mail, the name shortened to the last initial, and
        // the app version.
        assertTrue(host.texts().contains("anna@example.org"));
        assertTrue(host.texts().contains("Anna B."));
        assertTrue(host.texts().contains("Version 1.0"));

        host.tap("llProfile");
        // The member's own profile opens with no cars listed.
        assertTrue(host.texts().contains("Dein Profil"));
        assertTrue(host.texts().contains("Noch keine Autos eingestellt."));
    }

    // ------------------------------------------------------------------

    @Test
    public void editProfileSavesAndFrozenNameAfterARentalIsResetWithSupportDialog() throws Exception {
        openMenu();
        host.tap("box_profileedit");
        host.tap("imgProfile");
        host.dialog("Aus Galerie wählen");
        // The first gallery choice leads to a permission request; once it is granted, the second
        // choice reaches the picker.
        host.permission(true);
        host.tap("imgProfile");
        host.dialog("Aus Galerie wählen");
        java.io.File picture = java.io.File.createTempFile("anna", ".png");
        // A 32×32 PNG written with javax.imageio is handed to the picker as the chosen picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", picture);
        host.gallery(picture);
        host.type("edtFirstName", "Annette");
        host.type("edtPhoneNo", "0170999888");
        host.type("edtCity", "22765 Hamburg");
        host.tap("layNewsletter");
        // Saving uploads the picture and stores first name, phone, town and newsletter flag, each
        // of which is read back from the server.
        host.tap("toolbarButton");
        assertTrue(annasAccount().hasNonNull("picture"));
        assertEquals("Deine Daten wurden gespeichert.", host.lastToast());
        assertNull(host.openDialog());
        assertEquals("Annette", annasAccount().get("first_name").asText());
        assertEquals("0170999888", annasAccount().get("mobile_no").asText());
        assertEquals("22765 Hamburg", annasAccount().get("town").asText());
        assertTrue(annasAccount().get("send_newsletter").asBoolean());

        // Once the member has a confirmed rental she can no longer change her name herself: a new
        // first name brings up the support dialog, the field is reset to the stored name and the
        // server keeps it.
        annaHasARental();
        host.back();
        host.tap("box_profileedit");
        host.type("edtFirstName", "Anne");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Diese Angaben kannst Du nicht selbst ändern. Bitte melde Dich bei unserem Support."));
        host.dialog("positive");
        assertEquals("Annette", text("edtFirstName"));
        assertEquals("Annette", annasAccount().get("first_name").asText());
    }

    // ------------------------------------------------------------------

    @Test
    public void licenceIsStoredOnceAndAChangeIsResetWithSupportDialog() throws Exception {
        openMenu();
        host.tap("box_profileedit");
        host.tap("layDriversLicense");
        // The licence number and the date accepted in the picker are saved once, after which the
        // row reads as stored.
        host.type("edtDriverLicenseNumber", "B072RRE2I55");
        host.tap("layDriversLicenseDate");
        host.dialog("positive");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Hinterlegt"));
        assertEquals("B072RRE2I55", annasAccount().get("license_no").asText());

        host.tap("layDriversLicense");
        // A second change is refused with the support dialog, and the server keeps the first
        // number.
        host.type("edtDriverLicenseNumber", "X999");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains(
                "Deine Führerscheindaten kannst Du nicht selbst ändern. Bitte melde Dich bei unserem Support."));
        assertEquals("B072RRE2I55", annasAccount().get("license_no").asText());
    }

    @Test
    public void idCardIsStoredAndPayoutsOpenTheirPage() throws Exception {
        openMenu();
        host.tap("box_profileedit");
        host.tap("layIdCard");
        // The ID card needs number, issuing office and date; only the number is read back from the
        // server.
        host.type("edtIdentityNumber", "L01X00T47");
        host.type("edtIdentityIssueOffice", "Stadt Berlin");
        host.tap("layIdentityIssueDate");
        host.dialog("positive");
        host.tap("toolbarButton");
        assertEquals("L01X00T47", annasAccount().get("identity_number").asText());

        // The payout row opens a web page whose form host.form fills and submits, after which the
        // account reports payouts_configured.
        host.tap("layPayment");
        assertEquals(WebviewActivity.class, host.activity().getClass());
        assertTrue(host.page().contains("Hier richtest Du ein, wohin wir Deine Einnahmen überweisen."));
        host.form("payouts", "account_holder", "Anna Berg", "iban", "DE89 3704 0044 0532 0130 00");
        assertTrue(annasAccount().get("payouts_configured").asBoolean());
        host.back();
        host.tap("layPayment");
        // On reopening, the page shows the holder and the IBAN without the spaces it was typed
        // with.
        assertTrue(host.page().contains("Auszahlungskonto: Anna Berg, IBAN DE89370400440532013000"));
    }

    // ------------------------------------------------------------------

    @Test
    public void changeEmailAndPasswordShowsTheMessagesForInvalidInput() throws Exception {
        openMenu();
        host.tap("box_accountdetail");
        // An address without an @ is refused in a dialog, which is closed before the next try.
        host.type("edtEmail", "anna-at-example");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Bitte gib eine gültige E-Mail-Adresse ein."));
        host.dialog("positive");

        host.type("edtEmail", "anna.berg@example.org");
        host.type("edtOldPassword", "geheim123");
        host.type("edtNewPassword", "neu12345");
        // New passwords that do not match are refused, and the server's e-mail stays unchanged.
        host.type("edtRepeatNewPassword", "neu54321");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Die Passwörter stimmen nicht überein."));
        host.dialog("positive");
        assertEquals("anna@example.org", annasAccount().get("email").asText());

        // With the repeat matching, e-mail and password change together; the final session request
        // throws if the new pair cannot log in.
        host.type("edtRepeatNewPassword", "neu12345");
        host.tap("toolbarButton");
        assertEquals("Deine Kontodaten wurden geändert.", host.lastToast());
        assertTrue(host.texts().contains("anna.berg@example.org"));
        seed.send("POST", null, "/sessions", "email", "anna.berg@example.org", "password", "neu12345");
    }

    @Test
    public void deleteAccountOnlyAfterTheDialogsDeleteButton() throws Exception {
        openMenu();
        host.tap("box_accountdetail");
        host.tap("btn_delete");
        // Cancelling the delete dialog keeps the account.
        host.dialog("negative");
        assertEquals("anna@example.org", annasAccount().get("email").asText());

        host.tap("btn_delete");
        // Deleting needs the password typed into the dialog; afterwards the app shows
        // AuthActivity.
        host.typeInDialog("geheim123");
        host.dialog("positive");
        host.settle();
        assertEquals("Dein Konto wurde gelöscht.", host.lastToast());
        assertEquals(AuthActivity.class, host.activity().getClass());
        try {
            seed.send("POST", null, "/sessions", "email", "anna@example.org", "password", "geheim123");
            fail("the deleted account still logs in");
        } catch (IOException expected) {
            // The IOException message carries the status after "-> ", so any status from 400 to
            // 409, such as 401 or 404, counts as a refused login.
            assertTrue(expected.getMessage().contains("-> 40"));
        }
    }

    // ------------------------------------------------------------------

    @Test
    public void friendsTabAcceptsRejectsAndUnfriendsAfterTheQuestion() throws Exception {
        logIn();
        String bert = seed.user("bert@example.org", "geheim123", "Bert", "Kunz");
        String carla = seed.user("carla@example.org", "geheim123", "Carla", "Lenz");
        String dora = seed.user("dora@example.org", "geheim123", "Dora", "Marx");
        // Two users ask the member for friendship, and the member asks a third, who accepts; the
        // tab then lists two pending requests and one friend, the friend under her full name.
        seed.send("POST", bert, "/users/" + annasAccount().get("token").asText() + "/platform_friendships");
        seed.send("POST", carla, "/users/" + annasAccount().get("token").asText() + "/platform_friendships");
        JsonNode toDora = seed.send("POST", anna, "/users/" + seed.send("GET", dora, "/account").get("token").asText()
                + "/platform_friendships");
        seed.send("POST", dora, "/platform_friendships/" + toDora.get("id").asText() + "/accept");

        host.tap("tab_friends");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("Freundschaftsanfragen", "Bert K.", "Carla L.", "Dora Marx")));
        // Accepting the first request makes that user a friend, listed under his full name; the
        // reject then removes the other request.
        host.tap("btnAccept");
        assertEquals("Ihr seid jetzt Freunde.", host.lastToast());
        host.tap("btnReject");
        assertEquals("Die Anfrage wurde abgelehnt.", host.lastToast());
        assertFalse(host.texts().contains("Carla L."));
        assertTrue(host.texts().contains("Bert Kunz"));

        // Row 1 of the friends list is the friend from the member's own request, as the assertions
        // show; answering no keeps her, answering yes removes her.
        host.longRow("listFriends", 1);
        host.dialog("Freund entfernen");
        host.dialog("negative");
        assertTrue(host.texts().contains("Dora Marx"));
        host.longRow("listFriends", 1);
        host.dialog("Freund entfernen");
        host.dialog("positive");
        assertEquals("Der Freund wurde entfernt.", host.lastToast());
        assertFalse(host.texts().contains("Dora Marx"));
    }

    @Test
    public void friendsTabAsksAGuestToLogIn() throws Exception {
        // Without login, the friends tab asks the guest to log in, and confirming leads to
        // AuthActivity.
        host = Host.start();
        host.waitMillis(3000);
        host.tap("txtLookAround");
        host.tap("tab_friends");
        assertTrue(host.texts().contains("Dafür musst Du angemeldet sein."));
        host.dialog("positive");
        assertEquals(AuthActivity.class, host.activity().getClass());
    }

    @Test
    public void friendRequestFromAProfileAndAgainShowsAlready() throws Exception {
        logIn();
        String bert = seed.user("bert@example.org", "geheim123", "Bert", "Kunz");
        bertsCar(bert, "Flitzer", false);
        // Two cars are listed and only the second is followed; opening its owner from the
        // favourites shows his profile with a car model text.
        seed.send("POST", anna, "/cars/" + bertsCar(bert, "Kombi", false) + "/follow");
        host.navigation();
        host.tap("boxFavoriteCars");
        host.tap("imgUser");
        host.settle();
        assertTrue(host.texts().contains("Profil von Bert K."));
        assertTrue(String.join(" ", host.texts()).contains("Volkswagen Golf"));

        host.menu("add_friend");
        assertEquals("Deine Freundschaftsanfrage wurde gesendet.", host.lastToast());
        // A repeated friend request from the profile gets a different toast, whether the two are
        // already friends or a request is pending.
        host.menu("add_friend");
        assertEquals("Ihr seid schon befreundet oder die Anfrage läuft bereits.", host.lastToast());
    }

    // ------------------------------------------------------------------

    @Test
    public void inviteContactsNeedsAnEmailAppThenFillsTheTemplate() throws Exception {
        logIn();
        host.tap("tab_friends");
        host.menu("invite_contacts");
        // Without a mail app the invitation stops at a dialog; after installMailApp() the SENDTO
        // intent carries a subject with the member's short name and text containing an app link
        // path.
        assertTrue(host.texts().contains(NO_MAIL_APP));
        host.dialog("positive");

        host.installMailApp();
        host.menu("invite_contacts");
        String asked = host.describe();
        assertTrue(asked, asked.contains("SENDTO mailto: subject: Anna B. lädt Dich zum privaten Carsharing ein"));
        assertTrue(asked, asked.contains("/app/ios"));
    }

    // ------------------------------------------------------------------

    @Test
    public void favouritesListOpenAndUnfollowAfterTheQuestion() throws Exception {
        logIn();
        String bert = seed.user("bert@example.org", "geheim123", "Bert", "Kunz");
        // Both cars are followed through the server, and the favourites header counts them.
        seed.send("POST", anna, "/cars/" + bertsCar(bert, "Flitzer", false) + "/follow");
        seed.send("POST", anna, "/cars/" + bertsCar(bert, "Kombi", false) + "/follow");
        host.navigation();
        host.tap("boxFavoriteCars");
        assertTrue(host.texts().contains("2 Autos gemerkt"));

        host.longRow("listFavorites", 1);
        host.dialog("Aus Favoriten entfernen");
        host.dialog("negative");
        assertTrue(host.texts().contains("2 Autos gemerkt"));
        host.longRow("listFavorites", 1);
        host.dialog("Aus Favoriten entfernen");
        host.dialog("positive");
        assertEquals("Das Auto wurde aus Deinen Favoriten entfernt.", host.lastToast());
        // Confirming the removal lowers the count to one; the remaining row opens the car in
        // MainActivity under its owner's short name and nick.
        assertTrue(host.texts().contains("1 Autos gemerkt"));

        host.row("listFavorites", 0);
        assertEquals(MainActivity.class, host.activity().getClass());
        assertTrue(host.texts().contains("Bert K.s \"Flitzer\""));
    }

    // ------------------------------------------------------------------

    @Test
    public void recommendByEmailFacebookOrShareSheet() throws Exception {
        openMenu();
        // The recommend dialog offers mail, a social app and a generic share choice, each checked
        // in turn: no mail app, then mail, then the social app's missing-app toast, then the share
        // intent.
        host.tap("boxRecommendCU");
        host.dialog("Email");
        assertTrue(host.texts().contains(NO_MAIL_APP));
        host.dialog("positive");

        host.installMailApp();
        host.tap("boxRecommendCU");
        host.dialog("Email");
        String asked = host.describe();
        assertTrue(asked, asked.contains("SENDTO mailto: subject: Anna B. empfiehlt Dir privates Carsharing"));

        host.tap("boxRecommendCU");
        host.dialog("Facebook");
        assertEquals("Dafür brauchst Du die Facebook-App.", host.lastToast());

        host.tap("boxRecommendCU");
        host.dialog("mehr");
        asked = host.describe();
        // The generic choice fires a SEND intent with plain text.
        assertTrue(asked, asked.contains("android.intent.action.SEND text: Probier mal die App"));
    }

    @Test
    public void feedbackNeedsAnEmailAppThenCarriesVersionAndMember() throws Exception {
        openMenu();
        host.tap("boxFeedback");
        assertTrue(host.texts().contains(NO_MAIL_APP));
        host.dialog("positive");

        host.installMailApp();
        host.tap("boxFeedback");
        String asked = host.describe();
        // The feedback mail's text carries the app version and the member's account token as the
        // member id.
        assertTrue(asked, asked.contains("subject: ShareDrive Feedback text: App version: 1.0"));
        assertTrue(asked, asked.contains("Member ID: " + annasAccount().get("token").asText()));
    }

    // ------------------------------------------------------------------

    @Test
    public void faqImprintAndAboutPages() throws Exception {
        openMenu();
        // Each info page is checked by how its text begins, and back returns to the menu before
        // the next page is opened.
        host.tap("boxfaq");
        assertTrue(host.page().startsWith("Häufige Fragen"));
        host.back();
        host.tap("boxImprint");
        assertTrue(host.page().startsWith("Impressum"));
        host.back();

        host.tap("boxAboutCU");
        host.tap("layDatenschutz");
        assertTrue(host.page().startsWith("Datenschutz"));
        host.back();
        // The terms row opens WebviewActivity, which is checked by a visible title rather than by
        // page text.
        host.tap("layAGB");
        assertEquals(WebviewActivity.class, host.activity().getClass());
        assertTrue(host.texts().contains("AGB"));
    }
}
