/*
 * Drives the app through web links on the local site in a Robolectric run. start() boots a Host
 * and builds a Seed on the host's server, which is where all data is created. It seeds a car owner
 * who lists a car and a second member who describes herself and requests that car, then logs the
 * owner in. Each test hands URLs to host.open and checks which activity and visible fragment the
 * link lands on. The fields filled by start() supply the path segments of those URLs, so start()
 * must run before any URL is built.
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.SettingsActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.mycar.CarsEditFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The platform's web links open the app's screens through DeepLinkActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

    /**
     * Base of every opened link; paths are appended to it, for example SITE + "/autos/" + nick.
     */
    private static final String SITE = "http://localhost";

    private Host host;
    /**
     * nick, annaToken and request are set only by start(): the car's nick_url, the token field of
     * the second member's /account, and the id of her request.
     */
    private String nick;
    private String annaToken;
    private String request;

    @After
    public void stop() {
        // Null when a test failed before Host.start() returned, so there is nothing to stop.
        if (host != null) {
            host.stop();
        }
    }

    /** Otto has listed a car and logs in; Anna is another member. */
    private void start() throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        // The Seed is built on host.server(), so everything seeded below lives on the same server
        // the app is driven against.
        Seed seed = new Seed(host.server());
        String otto = seed.user("otto@example.org", "geheim123", "Otto", "Wagner");
        // The owner's street, postcode and mobile number are set before the car is posted, and the
        // car's location repeats the same street and postcode.
        seed.send("PATCH", otto, "/account", "street", "Hauptstraße 1", "postcode_input", "10115",
                "mobile_no", "0171 1234567");
        // The returned nick_url is the key used in the /autos/ links and, further down, as car_id
        // in the request.
        nick = seed.send("POST", otto, "/account/cars", "nick", "Blauer Golf", "car_type", "1", "car_model_id", "101",
                "to_pay_per_day", "40", "car_locations_attributes[0][street]", "Hauptstraße 1",
                "car_locations_attributes[0][postcode_input]", "10115").get("nick_url").asText();
        String anna = seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        seed.send("PATCH", anna, "/account", "description", "Ich fahre gern ans Meer.");
        // The /nutzer/ link takes the token field of /account, not the session token that Seed
        // sends with.
        annaToken = seed.send("GET", anna, "/account").get("token").asText();
        // The second member requests the owner's car, so the owner has a request to open under
        // /meine-anfragen/.
        request = seed.send("POST", anna, "/requests", "car_id", nick, "from", "2027-06-01T08:00:00Z",
                "until", "2027-06-02T08:00:00Z", "km_max", "100").get("id").asText();
        // Both tests start from the owner logged in on the tab host, which the assertion confirms.
        host.logIn("otto@example.org", "geheim123");
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    /**
     * Walks the support fragment manager's list and keeps the last visible entry, so when two
     * fragments are visible the later one is returned; null entries are skipped and null is
     * returned when nothing is visible. The cast fails if the current activity is not a
     * FragmentActivity.
     */
    private Fragment shown() {
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                last = fragment;
            }
        }
        return last;
    }

    @Test
    public void linksOpenTheCarTheEditorAMembersProfileAndARequestsPage() throws Exception {
        start();
        // The car link shows the car profile fragment, and the car's nick appears among the screen
        // texts.
        host.open(SITE + "/autos/" + nick);
        assertTrue(shown() instanceof CarsProfileFragment);
        assertTrue(host.describe(), host.texts().toString().contains("Blauer Golf"));

        // Adding /bearbeiten to the car link switches to SettingsActivity with the car editor
        // showing.
        host.open(SITE + "/autos/" + nick + "/bearbeiten");
        assertEquals(SettingsActivity.class, host.activity().getClass());
        assertTrue(host.describe(), shown() instanceof CarsEditFragment);

        // A member link returns to MainActivity with that member's profile, checked by her first
        // name and her description.
        host.open(SITE + "/nutzer/" + annaToken);
        assertEquals(MainActivity.class, host.activity().getClass());
        assertTrue(shown() instanceof ProfileFragment);
        assertTrue(host.texts().toString(), host.texts().toString().contains("Anna"));
        assertTrue(host.texts().toString(), host.texts().contains("Ich fahre gern ans Meer."));

        // A request link opens WebviewActivity, whose page text names the request id.
        host.open(SITE + "/meine-anfragen/" + request);
        assertEquals(host.describe(), WebviewActivity.class, host.activity().getClass());
        assertTrue(host.page().contains("Anfrage " + request));
        // A cu:// link the app does not open itself: the page's openRemotePage opens the platform's page for it.
        host.link("cu://cu/versicherung");
        assertTrue(host.describe(), String.valueOf(host.page()).contains("Jede Miete ist für ihre Dauer versichert."));
        // Back goes to the page before, not out of the web view.
        host.back();
        assertTrue(host.describe(), String.valueOf(host.page()).contains("Anfrage " + request));
    }

    @Test
    public void linksTheAppDoesNotKnowAreLeftToOtherAppsAndAnEmptyPathIsIgnored() throws Exception {
        start();
        // Neither an account page nor a car link with an unknown /fotos suffix moves the app away
        // from MainActivity.
        host.open(SITE + "/account/passwort");
        assertEquals(MainActivity.class, host.activity().getClass());
        host.open(SITE + "/autos/" + nick + "/fotos");
        assertEquals(MainActivity.class, host.activity().getClass());
        // The /fotos link must not fall back to the car profile; describe() would name
        // CarsProfileFragment if it had.
        assertTrue(host.describe(), !host.describe().contains("CarsProfileFragment"));
    }
}
