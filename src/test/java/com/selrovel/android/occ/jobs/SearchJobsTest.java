package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.HostGeocoder;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Find cars near me, filter the search, scan a QR code into the filter, browse the results on the
 * map: from the launcher, as a guest who looks around, with cars other users listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

    private Host host;
    private Seed seed;
    private String otto;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void guestFindsTheCarsNearHimPageByPage() throws Exception {
        openCarFinder(true);
        for (int i = 1; i <= 9; i++) {
            car(otto, "Kleiner " + i, "0", String.valueOf(20 + i), "Linienstraße " + i, "10119");
        }
        host.location(52.52, 13.405);
        assertTrue(host.texts().contains("12 Treffer"));
        // A page holds 10 cars; scrolling down to the last rows loads the next page.
        host.scroll("listResults", 8);
        ListView list = (ListView) host.view("listResults");
        assertEquals(12 + 1, list.getAdapter().getCount());
        assertTrue(host.texts().contains("Entfernung"));
        // A hit without a chosen period opens the car's profile with its price.
        host.row("listResults", 0);
        assertTrue(host.describe().contains("CarsProfileFragment"));
    }

    @Test
    public void filterNarrowsByTypePricePlaceAndNick() throws Exception {
        openCarFinder(true);
        host.location(52.52, 13.405);
        assertTrue(host.texts().contains("3 Treffer"));
        assertTrue(host.texts().contains("pro Tag"));

        // With a period, the rows show its total price, not a day's.
        host.tap("btnFiltering");
        pickDate("txtFrom", day(1), "12");
        pickDate("txtUntil", day(3), "12");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("3 Treffer"));
        assertTrue(host.texts().toString(), !host.texts().contains("pro Tag"));

        // Only Brummi has a tow hitch.
        host.tap("btnFiltering");
        host.tap("btnMoreLess");
        host.tap("boxExtras");
        host.dialog("Anhängerkupplung");
        host.dialog("positive");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("1 Treffer"));
        assertTrue(host.texts().contains("Otto M.s \"Brummi\""));

        host.tap("btnFiltering");
        host.tap("btnMoreLess");
        host.tap("boxExtras");
        host.dialog("Anhängerkupplung");
        host.dialog("positive");
        host.tap("chkTypeCompact");
        host.set("sbPrice", "39");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("1 Treffer"));
        assertTrue(host.texts().contains("Otto M.s \"Flitzer\""));

        host.tap("btnFiltering");
        host.type("autoCompleteTextViewLocation", "Hamburg");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Erika M.s \"Hansa\""));

        host.tap("btnFiltering");
        host.tap("btnLocation");
        assertEquals("Berlin", ((android.widget.TextView) host.view("autoCompleteTextViewLocation")).getText().toString());
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Otto M.s \"Flitzer\""));

        host.tap("btnFiltering");
        host.tap("radSearchCarnick");
        host.type("edtNickSearch", "kombi");
        host.tap("toolbarButton");
        assertTrue(host.texts().contains("Gefiltert nach: kombi"));
        assertTrue(host.texts().contains("Erika M.s \"Kombi Karl\""));
    }

    @Test
    public void filterRefusesNoPlaceDatesInThePastOrTooCloseOnlyOneDateAndNoNick() throws Exception {
        openCarFinder(true);
        host.location(52.52, 13.405);
        host.tap("btnFiltering");
        host.type("autoCompleteTextViewLocation", "");
        assertMessageOnOk("Du musst Deinen Standort auswählen.");

        host.type("autoCompleteTextViewLocation", "Berlin");
        pickDate("txtFrom", day(1), "12");
        assertMessageOnOk("Bitte wähle Beginn und Ende aus.");
        pickDate("txtUntil", day(1), "13");
        assertMessageOnOk("Der Zeitraum muss mindestens 2 Stunden lang sein.");
        pickDate("txtFrom", day(0), "0");
        assertMessageOnOk("Der Beginn liegt in der Vergangenheit.");

        host.tap("radSearchCarnick");
        assertMessageOnOk("Bitte gib den Namen eines Autos ein.");
    }

    @Test
    public void scannedCodeFiltersByItsCarNickAndAnEmptyScanSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openCarFinder(true);
        host.location(52.52, 13.405);
        host.tap("btnFiltering");
        host.tap("radSearchCarnick");
        host.tap("btnQRCode");
        host.camera(picture(null));
        assertTrue(host.texts().contains("Der QR-Code enthält keinen Auto-Namen."));
        host.dialog("positive");

        // The filter is still open on its nick page.
        host.tap("btnQRCode");
        host.camera(picture("Brummi"));
        assertEquals(com.selrovel.android.occ.activity.MainActivity.class, host.activity().getClass());
        assertTrue(host.texts().contains("Gefiltert nach: Brummi"));
        assertTrue(host.texts().contains("1 Treffer"));
    }

    @Test
    public void mapShowsMarkersAClusterOpensItsCarsAndAnInfoWindowTheProfile() throws Exception {
        openCarFinder(true);
        car(otto, "Zwilling", "3", "70", "Torstraße 5", "10119");
        host.location(52.52, 13.405);
        host.menu("search_view");
        // The map asks for the cars in view once its camera has moved there.
        host.waitMillis(1000);
        // Brummi and Zwilling stand at the same address: one cluster; Flitzer and Kombi Karl: one marker each.
        assertEquals(3, markers(host.activity().getWindow().getDecorView()).size());

        // From the left: a single car, the cluster, a single car.
        host.marker(0);
        host.infoWindow();
        assertTrue(host.describe().contains("CarsProfileFragment"));
        host.back();
        // Back on the map, its markers are there again; so after the search is sent again from the filter.
        assertEquals(3, markers(host.activity().getWindow().getDecorView()).size());
        // One info window at a time, the car's photo loaded before or not; it stays open while the map clusters
        // again (a tap on the cluster zooms in) and opens the car tapped last.
        host.marker(2);
        host.marker(0);
        host.marker(2);
        assertEquals(1, java.util.Collections.frequency(host.texts(), "(0)"));
        String nick = ((android.widget.TextView) host.view("txtCarNick")).getText().toString();
        host.marker(1);
        host.infoWindow();
        assertTrue(host.texts().toString(), host.texts().toString().contains(nick.replace("\"", "")));
        host.back();
        host.tap("btnFiltering");
        host.tap("toolbarButton");

        host.marker(1);
        host.marker(1);
        assertTrue(host.describe().contains("CarsListFragment"));
        assertTrue(host.texts().contains("\"Brummi\""));
        assertTrue(host.texts().contains("\"Zwilling\""));
        host.back();
        assertTrue(!markers(host.activity().getWindow().getDecorView()).isEmpty());
    }

    @Test
    public void refusedLocationStopsTheSpinnersAndSaysSo() throws Exception {
        openCarFinder(false);
        host.permission(false);
        assertTrue(host.texts().contains("An diesem Ort haben wir leider keine Autos gefunden."));
        assertTrue(!((android.support.v4.widget.SwipeRefreshLayout) host.view("empty")).isRefreshing());
    }

    private static java.util.List<com.google.android.gms.maps.model.Marker> markers(android.view.View view) {
        java.util.List<com.google.android.gms.maps.model.Marker> found = new java.util.ArrayList<>();
        if (view.getTag() instanceof com.google.android.gms.maps.model.Marker) {
            found.add((com.google.android.gms.maps.model.Marker) view.getTag());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found.addAll(markers(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private void assertMessageOnOk(String message) {
        host.tap("toolbarButton");
        assertTrue(host.texts().toString(), host.texts().contains(message));
        host.dialog("positive");
    }

    /** The date {@code days} days from today, as the date picker takes it. */
    private static String day(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.GERMANY)
                .format(new java.util.Date(System.currentTimeMillis() + days * 24 * 3600 * 1000L));
    }

    /** Picks a date and time in the picker the field opens. */
    private void pickDate(String field, String date, String time) {
        host.tap(field);
        host.set("datePicker", date);
        host.set("timePicker", time);
        host.dialog("positive");
    }

    /** A photo of a QR code holding that text, or (null) of a blank page. */
    private java.io.File picture(String text) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        com.google.zxing.common.BitMatrix code = text == null ? null
                : new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        java.io.File file = java.io.File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Other users list cars in Berlin (three) and Hamburg (one); the guest opens the car finder. */
    private void openCarFinder(boolean locationAllowed) throws Exception {
        if (locationAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        host = Host.start();
        host.address("Invalidenstraße", "117", "10115", "Berlin", 52.52, 13.405);
        seed = new Seed(host.server());
        otto = owner("otto@example.org", "Otto", "10115");
        car(otto, "Flitzer", "0", "35", "Invalidenstraße 10", "10115");
        seed.send("PATCH", otto, "/account/cars/" + car(otto, "Brummi", "3", "80", "Torstraße 5", "10119"),
                "has_tow_hitch", "true");
        String erika = owner("erika@example.org", "Erika", "10115");
        car(erika, "Kombi Karl", "2", "45", "Chausseestraße 20", "10115");
        car(erika, "Hansa", "0", "30", "Mönckebergstraße 1", "20095");
        host.waitMillis(3000);
        host.tap("txtLookAround");
    }

    private String owner(String email, String firstName, String postcode) throws Exception {
        String token = seed.user(email, "geheim123", firstName, "Muster");
        seed.send("PATCH", token, "/account", "street", "Hauptstraße 1", "postcode_input", postcode,
                "mobile_no", "0170 1234567");
        return token;
    }

    /** Lists a car with its model and a photo (the search shows no other); returns its nick_url. */
    private String car(String token, String nick, String type, String price, String street, String postcode)
            throws Exception {
        String key = seed.send("POST", token, "/account/cars", "nick", nick, "car_type", type, "car_model_id", "101",
                "to_pay_per_day", price, "car_locations_attributes[0][street]", street,
                "car_locations_attributes[0][postcode_input]", postcode).get("nick_url").asText();
        seed.send("POST", token, "/account/cars/" + key + "/pictures", "data", "@src/test/resources/steps/profile-auto.png");
        return key;
    }
}
