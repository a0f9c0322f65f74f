package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import android.widget.AdapterView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.HostGeocoder;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The owner's cars: the list, the creation wizard, the editor and its screens, from the app's start
 * (signed in, through the menu) or a link to the editor, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MyCarsJobsTest {

    private Host host;
    private Seed seed;
    private String token;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** Anna (contact data complete) logs in; the car finder's location prompt is allowed and the phone has a fix. */
    private void signIn() throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        seed = new Seed(host.server());
        token = owner("anna@example.org", "Anna", "Berg");
        host.logIn("anna@example.org", "geheim123");
        host.permission(true);
        host.location(52.52, 13.405);
    }

    /** A user whose contact data is complete, so that the platform lets them list cars; returns the token. */
    private String owner(String email, String first, String last) throws IOException {
        String user = seed.user(email, "geheim123", first, last);
        seed.send("PATCH", user, "/account", "street", "Invalidenstraße 10", "postcode_input", "10115",
                "mobile_no", "0170 1234567");
        return user;
    }

    private void openMyCars() {
        host.navigation();
        host.tap("boxMyCars");
    }

    /** A listed car of the user with that token; extra attributes override. Returns its nick_url. */
    private String car(String owner, String nick, String... extra) throws IOException {
        List<String> all = new ArrayList<>(Arrays.asList("nick", nick, "description", "Gepflegt.", "car_type", "0",
                "car_model_id", "101", "kw", "85", "km_count_scaled", "60000", "registration_date", "2019-04-01",
                "license_number", "B-AB 123", "to_pay_per_day", "30", "property_situation", "owner",
                "car_locations_attributes[0][street]", "Invalidenstraße 10",
                "car_locations_attributes[0][postcode_input]", "10115"));
        for (int i = 0; i + 1 < extra.length; i += 2) {
            int at = all.indexOf(extra[i]);
            if (at >= 0 && at % 2 == 0) {
                all.set(at + 1, extra[i + 1]);
            } else {
                all.add(extra[i]);
                all.add(extra[i + 1]);
            }
        }
        return seed.send("POST", owner, "/account/cars", all.toArray(new String[0])).get("nick_url").asText();
    }

    private void withPicture(String nick) throws IOException {
        seed.send("POST", token, "/account/cars/" + nick + "/pictures", "data", "@" + picture().getPath());
    }

    private JsonNode stored(String nick) throws IOException {
        return seed.send("GET", token, "/account/cars/" + nick);
    }

    /** The editor of that car, from a link (TabHost-free). */
    private void openEditor(String nick) {
        host.open("http://localhost/autos/" + nick + "/bearbeiten");
    }

    private static File picture() throws IOException {
        File file = File.createTempFile("car", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the first cell of the photo grid, picks the gallery, allows the storage prompt, picks again, answers. */
    private void addPhotoFromGallery() throws IOException {
        host.row("gridCarImages", 0);
        host.dialog("Aus Galerie wählen");
        host.permission(true);
        host.row("gridCarImages", 0);
        host.dialog("Aus Galerie wählen");
        host.gallery(picture());
    }

    /** Whether the calendar shown draws the day that many days from today as blocked (in white). */
    private boolean drawnBlocked(int daysAhead) {
        AdapterView<?> grid = (AdapterView<?>) host.view("calendar_gridview");
        TextView cell = (TextView) grid.getAdapter().getView(host.calendarPosition(daysAhead), null, grid);
        return cell.getCurrentTextColor()
                == host.activity().getResources().getColor(com.selrovel.android.occ.R.color.white);
    }

    private boolean shows(String text) {
        for (String shown : host.texts()) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------

    @Test
    public void listsMyCarsAndAnotherUsersCars() throws Exception {
        signIn();
        car(token, "Flitzer");
        car(token, "Bulli", "car_type", "3");
        String bert = owner("bert@example.org", "Bert", "Ernst");
        String bertsCar = car(bert, "Käfer");
        car(bert, "Ente");

        openMyCars();
        assertTrue(shows("Flitzer"));
        assertTrue(shows("Bulli"));
        assertTrue(shows("2 von 2 Autos eingestellt"));

        host.open("http://localhost/autos/" + bertsCar);
        host.tap("layUserInfo");
        host.tap("box_cars");
        assertTrue(shows("Käfer"));
        assertTrue(shows("Ente"));
        assertFalse(shows("Flitzer"));
    }

    @Test
    public void offeringACarWhileLoggedOutAsksToLogIn() throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        host.tap("txtLookAround");
        host.navigation();
        host.tap("btnAction2");
        assertTrue(shows("Anmelden"));
        host.dialog("positive");
        assertEquals(AuthActivity.class, host.activity().getClass());
    }

    // ------------------------------------------------------------------

    /** Category, details (Golf, 100 kW, plate B-AB 123), the picked place; the wizard's page 1 is then complete. */
    private void fillPageOne(String mileage) throws Exception {
        host.tap("layCategory");
        host.tap("chkTypeCompact");
        host.tap("layCar");
        host.row("spnCarManufacturer", 1);
        host.row("spnCarModel", 1);
        host.type("edtCarPower", "100");
        host.type("edtMileage", mileage);
        host.tap("txtFirstRegistration");
        host.dialog("positive");
        host.row("spnPropertySituation", 1);
        host.tap("swReinstatementValueBelow100k");
        host.type("edtLicenseState", "B");
        host.type("edtLicenseLetters", "AB");
        host.type("txtLicenseNumber", "123");
        host.tap("btnFinish");
        host.address("Invalidenstraße", "10", "10115", "Berlin", 52.5205, 13.4055);
        host.tap("layLocation");
        host.tap("floating_action_button");
        host.place(52.5206, 13.4056);
        host.tap("toolbarButton");
    }

    @Test
    public void wizardListsTheFirstCarWithAPhoto() throws Exception {
        signIn();
        openMyCars();
        host.tap("emptyListFooter");
        assertTrue(shows("So stellst Du Dein Auto ein"));
        host.dialog("positive");
        fillPageOne("50000");
        assertTrue(shows("Volkswagen Golf"));
        assertTrue(shows("Invalidenstraße 10, 10115 Berlin"));

        host.tap("layPhoto");
        addPhotoFromGallery();
        host.tap("toolbarButton");
        host.tap("toolbarExit");
        assertTrue(shows("Fotos hochladen (1 gewählt)"));

        host.tap("btnNextPage");
        host.type("edtCarAbout", "Sparsam und gepflegt.");
        host.tap("btnFinish");
        assertTrue(shows("Bitte gib Deinem Auto einen Spitznamen."));
        host.dialog("positive");
        host.type("edtCarNick", "Flitzer");
        host.tap("btnFinish");
        assertEquals("Dein Auto wurde eingestellt.", host.lastToast());
        assertTrue(shows("Geschafft!"));

        JsonNode created = seed.send("GET", token, "/account/cars").get(0);
        assertEquals("Flitzer", created.get("nick").asText());
        assertEquals("10115", created.at("/car_location/postcode").asText());
        assertEquals(1, created.get("pictures").size());
        assertEquals(0, created.get("insurance_errors").size());
        host.tap("btnDone");
        assertTrue(shows("\"Flitzer\""));
    }

    @Test
    public void wizardNamesWhatIsMissingAndWarnsOfAnUninsurableCar() throws Exception {
        signIn();
        openMyCars();
        host.tap("emptyListFooter");
        host.dialog("positive");
        host.tap("btnNextPage");
        assertTrue(shows("Kategorie wählen"));
        assertTrue(shows("Details angeben (Marke)"));
        assertTrue(shows("Standort festlegen"));

        fillPageOne("300000");
        host.tap("layCar");
        host.type("txtLicenseNumber", "");
        host.tap("btnFinish");
        assertTrue(shows("Details angeben (Nummernschild)"));
        host.tap("layCar");
        host.type("edtLicenseState", "B");
        host.type("edtLicenseLetters", "AB");
        host.type("txtLicenseNumber", "123");
        host.tap("btnFinish");

        host.tap("btnNextPage");
        assertTrue(shows("Dein Auto kann leider nicht versichert werden."));
        host.dialog("positive");
        assertTrue(shows("Spitzname Deines Autos"));

        host.back();
        host.back();
        assertEquals("draft", seed.send("GET", token, "/account/cars").get(0).get("state").asText());
    }

    @Test
    public void backOnTheFirstPageKeepsADraftThatReopens() throws Exception {
        signIn();
        car(token, "Flitzer");
        openMyCars();
        host.tap("toolbarPlus");
        assertFalse(shows("So stellst Du Dein Auto ein"));
        host.tap("layCar");
        host.row("spnCarManufacturer", 2);
        host.row("spnCarModel", 2);
        host.tap("btnFinish");
        host.back();
        assertEquals("draft", seed.send("GET", token, "/account/cars").get(1).get("state").asText());
        assertTrue(shows("Opel Astra"));

        host.row("listview", 1);
        assertTrue(shows("Details angeben (Motorleistung)"));
    }

    // ------------------------------------------------------------------

    @Test
    public void editorOpensFromTheListAndShowsThePreview() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        withPicture(nick);
        openMyCars();
        host.row("listview", 0);
        assertTrue(shows("Volkswagen Golf (B-AB 123)"));
        host.tap("toolbarButton");
        assertTrue(shows("Flitzer"));
        assertTrue(host.describe().contains("CarsProfileFragment"));
    }

    @Test
    public void carWithoutCategoryAsksForOneAndSpecsNeedOne() throws Exception {
        signIn();
        String nick = car(token, "Flitzer", "car_type", "8");
        openEditor(nick);
        assertTrue(shows("Du hast noch keine passende Kategorie für Dein Auto festgelegt."));
        host.dialog("positive");
        host.tap("chkTypeSUV");
        host.tap("chkTypeSUV");
        host.tap("toolbarButton");
        assertTrue(shows("Bitte wähle eine Kategorie."));
        host.dialog("positive");

        host.tap("chkTypeSUV");
        host.type("edtMileage", "61000");
        host.toggle("Klimaanlage");
        host.toggle("Bluetooth");
        host.tap("toolbarButton");
        JsonNode stored = stored(nick);
        assertEquals("5", stored.get("car_type").asText());
        assertEquals(61000, stored.get("km_count_scaled").asInt());
        // The preview lists the equipment saved.
        host.back();
        host.tap("toolbarButton");
        assertTrue(shows("Klimaanlage") && shows("Bluetooth"));
    }

    @Test
    public void locationIsPickedOnTheMapAndAnUnknownPlaceIsNamed() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        openEditor(nick);
        host.tap("layCarLocation");
        host.tap("floating_action_button");
        host.place(48.137, 11.575);
        assertEquals("Konnte Adresse nicht bestimmen", host.lastToast());

        host.address("Leopoldstraße", "1", "80802", "München", 48.1374, 11.5755);
        host.tap("floating_action_button");
        host.place(48.137, 11.575);
        assertTrue(shows("Leopoldstraße 1, 80802 München"));
        host.tap("toolbarButton");
        assertEquals("80802", stored(nick).at("/car_location/postcode").asText());
    }

    @Test
    public void pricesAreSavedButACarWithInsuranceErrorsKeepsThemClosed() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        String old = car(token, "Oldie", "km_count_scaled", "300000");
        openEditor(nick);
        host.tap("layRent");
        host.type("edtToPayPerDay", "42");
        host.tap("toolbarButton");
        assertEquals(42, stored(nick).get("to_pay_per_day").asInt());

        openEditor(old);
        host.tap("layRent");
        assertTrue(shows(host.activity().getString(com.selrovel.android.occ.R.string.car_publish_error_body)));
        assertFalse(host.describe().contains("CarsEditPriceFragment"));
    }

    @Test
    public void daysAreBlockedAndOneDayOfAWeeklySeriesIsFreed() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 1);
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(from.getTime());
        seed.send("POST", token, "/account/cars/" + nick + "/block_dates", "from", start + "T00:00:00+01:00",
                "until", start + "T23:59:59+01:00", "repetition_mode", "weekly");
        openEditor(nick);
        host.tap("layAvailability");
        host.tap("toolbarButton");
        assertTrue(shows("Es gibt keine Änderungen, die gespeichert werden müssen"));
        host.dialog("positive");
        host.calendarDay(2);
        host.calendarDay(1);
        // Another month and back: the day to be freed is still drawn free.
        host.tap("calendar_right_arrow");
        host.tap("calendar_left_arrow");
        assertFalse(drawnBlocked(1));
        host.tap("toolbarButton");
        // The user leaves for the home screen while the saved dialog shows; it closes itself all the same.
        host.home();
        host.waitMillis(2000);
        JsonNode blocks = seed.send("GET", token, "/account/cars/" + nick + "/block_dates");
        assertEquals(2, blocks.size());
        assertEquals(1, blocks.get(0).get("exceptions").size());
    }

    @Test
    public void damageIsRecordedWithAPhotoViewedAndResolved() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        openEditor(nick);
        host.tap("layDamages");
        host.tap("toolbarPlus");
        host.tap("toolbarButton");
        assertTrue(shows(host.activity().getString(com.selrovel.android.occ.R.string.car_damage_select_damage_kind)));
        host.dialog("positive");
        host.row("spnDamageKind", 3);
        host.row("spnDamagePosition", 1);
        addPhotoFromGallery();
        host.tap("toolbarButton");
        JsonNode damage = seed.send("GET", token, "/account/cars/" + nick + "/damages").get(0);
        assertEquals(1, damage.get("pictures").size());

        host.row("listDamages", 0);
        host.tap("toolbarButton");
        host.dialog("positive");
        assertEquals("resolved", seed.send("GET", token, "/damages/" + damage.get("id").asText()).get("state").asText());
        assertEquals(0, seed.send("GET", token, "/account/cars/" + nick + "/damages").size());
        assertTrue(shows("0 Schäden"));
    }

    @Test
    public void restrictionsSendOnlyWhatWasChosen() throws Exception {
        signIn();
        String nick = car(token, "Flitzer", "smoking_allowed", "true");
        openEditor(nick);
        host.tap("layRestrictions");
        host.row("spnAnimals", 2);
        host.row("spnSmoking", 0);
        host.type("edtAgeMin", "25");
        host.type("edtCustomConstraint", "Bitte vollgetankt zurück.");
        host.tap("toolbarButton");
        JsonNode stored = stored(nick);
        assertFalse(stored.get("animals_allowed").asBoolean());
        assertTrue(stored.get("smoking_allowed").asBoolean());
        assertEquals(25, stored.get("driver_age_min").asInt());
        assertEquals("Bitte vollgetankt zurück.", stored.get("custom_constraints").asText());
    }

    @Test
    public void photosChooseTheMainOneAndAddOne() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        withPicture(nick);
        withPicture(nick);
        String second = stored(nick).get("pictures").get(1).get("token").asText();
        openEditor(nick);
        host.tap("btnChangePhotos");
        host.row("gridCarImages", 1);
        host.tap("toolbarButton");
        assertEquals(second, stored(nick).at("/primary_picture/token").asText());

        host.row("gridCarImages", 2);
        host.dialog("Aus Galerie wählen");
        host.permission(true);
        host.row("gridCarImages", 2);
        host.dialog("Aus Galerie wählen");
        host.result(android.app.Activity.RESULT_OK, null);
        assertTrue(shows(host.activity().getString(com.selrovel.android.occ.R.string.error_getting_photo)));
        host.dialog("positive");

        host.row("gridCarImages", 2);
        host.dialog("Aus Galerie wählen");
        host.gallery(picture());
        host.tap("toolbarButton");
        JsonNode pictures = stored(nick).get("pictures");
        assertNotEquals(second, pictures.get(pictures.size() - 1).get("token").asText());

        // The car was deleted meanwhile: the refused upload leaves no tile behind.
        seed.send("DELETE", token, "/account/cars/" + nick);
        AdapterView<?> grid = (AdapterView<?>) host.view("gridCarImages");
        int tiles = grid.getCount();
        host.row("gridCarImages", tiles - 1);
        host.dialog("Aus Galerie wählen");
        host.gallery(picture());
        host.tap("toolbarButton");
        assertEquals(tiles, grid.getCount());
    }

    @Test
    public void carIsHiddenActivatedAfterPicturesStickersOrderedAndDeleted() throws Exception {
        signIn();
        String nick = car(token, "Flitzer");
        openEditor(nick);
        host.tap("layOptions");
        host.tap("toolbarButton");
        assertTrue(shows("Bitte füge zuerst Fotos Deines Autos hinzu."));
        host.dialog("positive");
        assertEquals("hidden", stored(nick).get("state").asText());

        withPicture(nick);
        host.back();
        host.tap("layOptions");
        host.tap("swActive");
        host.tap("toolbarButton");
        assertFalse(shows("Bitte füge zuerst Fotos Deines Autos hinzu."));
        assertEquals("ready", stored(nick).get("state").asText());

        host.tap("btnCarSticker");
        host.tap("btnOrder");
        assertTrue(shows("CarSticker wurden bestellt."));
        host.dialog("positive");
        host.back();
        assertTrue(stored(nick).get("sticker_ordered").asBoolean());

        host.tap("layDelete");
        host.dialog("negative");
        assertEquals(1, seed.send("GET", token, "/account/cars").size());
        host.tap("layDelete");
        host.dialog("positive");
        host.dialog("positive");
        assertEquals(0, seed.send("GET", token, "/account/cars").size());
        assertTrue(host.describe().contains("CarsListFragment"));
    }
}
