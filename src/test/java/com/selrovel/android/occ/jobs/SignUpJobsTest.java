/*
 * Drives the app's sign-up flows end to end under Robolectric, against the server that Host
 * provides. Each test first calls startSignUp, which creates the host that stop() shuts down
 * afterwards. It then reaches the registration screens from the onboarding and taps or types into
 * views by their id names. Results are read from the shown texts, the last toast, the fragment
 * named in host.describe(), and the current user held by the Api singleton. Seed writes to the
 * same server to set up an existing account, or to read back the saved profile.
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.auth.LoginFragment;
import com.selrovel.android.occ.fragment.auth.RegistrationCompletionFragment;
import com.selrovel.android.occ.fragment.auth.RegistrationFragment;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import de.torralix.occ.Api;

/** Register by e-mail, by Google or Facebook, finish the profile: from the onboarding's "sign up". */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    /**
     * Gives each test a fresh directory for the photo file, which JUnit removes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by startSignUp, so it stays null if a test fails before that; stop() checks for
     * this.
     */
    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** The app starts from the launcher and the user picks "sign up" on the onboarding. */
    private void startSignUp() {
        host = Host.start();
        // Waits three seconds so the onboarding can appear before its sign-up link is tapped.
        host.waitMillis(3000);
        host.tap("txtGotoSignup");
    }

    /** The e-mail form filled in, with both switches on and "Herr" picked. */
    private void fillMailForm() {
        // This opens the e-mail form; tapping the same id again later submits it.
        host.tap("btnRegistration");
        // Row 0 counts as no salutation, as mailFormTellsWhatIsMissing shows, so row 1 or 2 is
        // needed for a valid form.
        host.row("spnSex", 1);
        host.type("edtFirstName", "Anna");
        host.type("edtLastName", "Berg");
        host.type("edtEmail", "anna@example.org");
        host.type("edtPassword", "geheim123");
        host.tap("swAGB");
        host.tap("swPrivacy");
    }

    /**
     * Reads the app's own string resource, so the assertions follow its texts whatever the
     * resources say.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean shows(Class<?> fragment) {
        // A substring match on the host's description of the screen.
        return host.describe().contains(fragment.getSimpleName());
    }

    /** The message the open dialog shows, acknowledged. */
    private void told(String message) {
        // The full text list is the failure message, so a missed dialog shows what was on screen
        // instead.
        assertTrue(host.texts().toString(), host.texts().contains(message));
        host.dialog("positive");
    }

    @Test
    public void registersByMail() throws Exception {
        startSignUp();
        fillMailForm();
        // The second tap on the same button submits the filled form.
        host.tap("btnRegistration");
        assertTrue(shows(RegistrationCompletionFragment.class));
        assertEquals("Berg", Api.getInstance().getCurrentUser().lastName);
    }

    @Test
    public void mailFormTellsWhatIsMissing() throws Exception {
        startSignUp();
        fillMailForm();
        // fillMailForm switched privacy on; switching it off makes this submit fail on the privacy
        // check.
        host.tap("swPrivacy");
        host.tap("btnRegistration");
        told(text(R.string.registration_check_privacy));
        host.tap("swPrivacy");
        // Each step repairs the field that just failed and breaks the next one: privacy, then
        // salutation, then last name.
        host.row("spnSex", 0);
        host.tap("btnRegistration");
        told("Bitte wähle eine Anrede.");
        host.row("spnSex", 2);
        host.type("edtLastName", "");
        host.tap("btnRegistration");
        told("Bitte gib Deinen Nachnamen ein.");
        host.type("edtLastName", "Berg");
        // The terms switch is left to the server on this path.
        host.tap("swAGB");
        host.tap("btnRegistration");
        assertEquals("müssen akzeptiert werden", host.lastToast());
        // Proves the refused sign-up opened no session.
        assertFalse(Api.getInstance().isAuthorized());
    }

    @Test
    public void registersWithGoogle() throws Exception {
        startSignUp();
        host.tap("btnGoogle");
        // Answers the Google account picker; the form is then prefilled from that account, as the
        // name check shows.
        host.account("gustav@example.org", "Gustav", "Gans");
        assertTrue(host.texts().contains("Gustav"));
        host.row("spnSex", 1);
        // On this path the switches start off, so the first submit is refused on the terms check.
        host.tap("btnRegistration");
        told(text(R.string.registration_check_agb));
        host.tap("swAGB");
        host.tap("swPrivacy");
        host.tap("btnRegistration");
        assertTrue(shows(RegistrationCompletionFragment.class));
        assertEquals("Gans", Api.getInstance().getCurrentUser().lastName);
    }

    @Test
    public void registersWithFacebook() throws Exception {
        // The device's Facebook account (Erika Mustermann) fills the form.
        startSignUp();
        host.tap("authButton");
        assertTrue(shows(RegistrationFragment.class));
        assertTrue(host.texts().contains("erika.mustermann@example.com"));
        host.row("spnSex", 2);
        host.tap("swAGB");
        host.tap("swPrivacy");
        host.tap("btnRegistration");
        assertTrue(shows(RegistrationCompletionFragment.class));
        assertEquals("Erika", Api.getInstance().getCurrentUser().firstName);
    }

    @Test
    public void googleAccountAlreadyRegisteredIsSentToLogIn() throws Exception {
        startSignUp();
        // The account is created on the server after the app has started, so the Google sign-up
        // meets an e-mail that is already registered.
        new Seed(host.server()).user("gustav@example.org", "geheim123", "Gustav", "Gans");
        host.tap("btnGoogle");
        host.account("gustav@example.org", "Gustav", "Gans");
        host.row("spnSex", 1);
        host.tap("swAGB");
        host.tap("swPrivacy");
        host.tap("btnRegistration");
        told("Bitte log Dich mit Deinem Google Account direkt ein.");
        assertTrue(shows(LoginFragment.class));
    }

    @Test
    public void finishesTheProfileWithPhotoAndAddress() throws Exception {
        startSignUp();
        fillMailForm();
        host.tap("btnRegistration");
        // Granted only now, before the completion steps that use the camera and the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        host.tap("btnContinue");
        // Next stays disabled until a photo has been set.
        assertFalse(host.view("btnNext").isEnabled());

        host.tap("btnChangePhoto");
        host.dialog("Aus Galerie wählen");
        // An OK result with no data carries no photo, so the app reports the photo error.
        host.result(Activity.RESULT_OK, null);
        told(text(R.string.error_getting_photo));

        File photo = folder.newFile("anna.png");
        // A small 8x8 PNG is enough for the app to accept it as a photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        host.tap("btnChangePhoto");
        host.dialog("Foto aufnehmen");
        host.camera(photo);
        assertTrue(host.texts().contains(text(R.string.registration_completion_not_bad)));
        host.tap("btnNext");
        host.type("edtStreet", "Hauptstr. 1");
        host.type("edtPostcode", "10115");
        host.type("edtCity", "Berlin");
        host.type("edtPhoneNo", "01701234567");
        host.tap("btnNext");
        assertTrue(host.texts().contains("Geschafft! Dein Profil ist fertig."));

        host.tap("btnFinish");
        assertEquals(MainActivity.class, host.activity().getClass());
        Seed seed = new Seed(host.server());
        // Logs in afresh through the server to read the account as stored, not the app's cached
        // user.
        String token = seed.send("POST", null, "/sessions", "email", "anna@example.org", "password", "geheim123")
                .get("auth_token").asText();
        JsonNode account = seed.send("GET", token, "/account");
        assertEquals("Hauptstr. 1", account.get("street").asText());
        // The server returns postcode and city joined as one town value.
        assertEquals("10115 Berlin", account.get("town").asText());
        assertFalse(account.get("picture").isNull());
    }
}
