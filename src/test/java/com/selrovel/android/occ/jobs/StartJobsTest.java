/*
 * Drives the app's start, login and logout flows under Robolectric. Each test calls start(), which
 * launches the app through Host, creates one account on its server via Seed, and waits for the
 * onboarding. Taps and typing go through view id names. Results are read from the current activity
 * class, the shown texts or last toast, and the Api singleton's sign-in state. stop() shuts the
 * host down after each test.
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.fragment.auth.LoginFragment;
import com.selrovel.android.occ.fragment.auth.RegistrationIntroFragment;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.torralix.occ.Api;

/** Open the app, the onboarding, log in (e-mail, Google, Facebook, lost password), log out: from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Replaced in the middle of the restart test, so stop() closes whichever host is current.
     */
    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** The app starts from the launcher; Anna (anna@example.org, geheim123) exists; the onboarding shows. */
    private Seed start() throws Exception {
        host = Host.start();
        Seed seed = new Seed(host.server());
        // Created before the onboarding shows, so every login test has a known account.
        seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        host.waitMillis(3000);
        // Returned so a test can add more accounts later.
        return seed;
    }

    private void logIn(String password) {
        // Only the password varies between tests, which lets the wrong-password case reuse this.
        host.logIn("anna@example.org", password);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean shows(Class<?> fragment) {
        return host.describe().contains(fragment.getSimpleName());
    }

    @Test
    public void newUserSeesTheOnboardingAndLooksAround() throws Exception {
        start();
        assertEquals(OnBoardingActivity.class, host.activity().getClass());
        host.tap("txtLookAround");
        assertEquals(MainActivity.class, host.activity().getClass());
        // Looking around reaches the main screen without any session.
        assertFalse(Api.getInstance().isAuthorized());
    }

    @Test
    public void logsInByMailAndNextTimeStartsSignedIn() throws Exception {
        start();
        logIn("geheim123");
        assertEquals(MainActivity.class, host.activity().getClass());
        assertEquals("Anna", Api.getInstance().getCurrentUser().firstName);

        // A new host then starts straight on MainActivity, skipping the onboarding, which shows
        // the sign-in was kept across the restart.
        host.stop();
        host = Host.start();
        host.waitMillis(3000);
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    @Test
    public void loginButtonWaitsForBothFieldsAndWrongPasswordIsTold() throws Exception {
        start();
        host.tap("btnLogin");
        host.type("edtEmail", "anna@example.org");
        // With only the e-mail filled, the password field still shows its hint and the login
        // button is not visible.
        assertTrue(host.texts().contains("[Passwort]"));
        assertFalse(host.activity().findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        host.type("edtPassword", "falsch");
        host.tap("btnLogin");
        assertEquals(text(R.string.wrongLogin), host.lastToast());
        // A failed login stays on the login screen.
        assertTrue(shows(LoginFragment.class));
        assertFalse(Api.getInstance().isAuthorized());
    }

    @Test
    public void logsInWithGoogleAndFacebook() throws Exception {
        Seed seed = start();
        host.tap("btnLogin");
        host.tap("btnLoginGoogle");
        host.account("anna@example.org", "Anna", "Berg");
        assertEquals(MainActivity.class, host.activity().getClass());
        // Returns to the onboarding, from which the login button is reached again.
        logOut();

        // The Facebook button signs in with the device's Facebook account, so an account with that
        // e-mail must exist first.
        seed.user("erika.mustermann@example.com", "geheim123", "Erika", "Mustermann");
        host.tap("btnLogin");
        host.tap("authButton");
        assertEquals(MainActivity.class, host.activity().getClass());
        assertEquals("Erika", Api.getInstance().getCurrentUser().firstName);
    }

    @Test
    public void cancelledOrUnknownGoogleSignInIsTold() throws Exception {
        start();
        host.tap("btnLogin");
        host.tap("btnLoginGoogle");
        // A cancelled Google result ends in the failure dialog.
        host.result(Activity.RESULT_CANCELED, null);
        assertTrue(host.texts().contains(text(R.string.login_google_failure)));
        host.dialog("positive");

        host.tap("btnLoginGoogle");
        // An unknown Google account is sent to the registration intro without a session.
        host.account("gustav@example.org", "Gustav", "Gans");
        assertTrue(host.texts().contains(
                "Zu diesem Google-User haben wir noch keinen Account. Du kannst Dich jetzt registrieren."));
        assertTrue(shows(RegistrationIntroFragment.class));
        assertFalse(Api.getInstance().isAuthorized());
    }

    @Test
    public void asksForANewPasswordOnlyWithAValidAddress() throws Exception {
        start();
        host.tap("btnLogin");
        host.tap("btnForgotPassword");
        // An address with no top-level domain is refused as invalid.
        host.type("edt_email_address", "anna@example");
        host.tap("btnSend");
        assertTrue(host.texts().contains(text(R.string.please_enter_valid_email)));
        host.dialog("positive");

        // An address without an account gets the same answer, so nobody learns who has one.
        host.type("edt_email_address", "niemand@example.org");
        host.tap("btnSend");
        assertEquals(text(R.string.lost_password_email_sent), host.lastToast());
        assertTrue(shows(LoginFragment.class));
    }

    @Test
    public void logsOutFromTheMenuAfterAsking() throws Exception {
        start();
        logIn("geheim123");
        host.navigation();
        host.tap("boxLogout");
        assertTrue(host.texts().contains("Wirklich abmelden?"));
        // Declining keeps the session; only the positive answer below ends it.
        host.dialog("negative");
        assertTrue(Api.getInstance().isAuthorized());

        // Tapped again without reopening the navigation; the entry is still reachable after the
        // dialog closes.
        host.tap("boxLogout");
        host.dialog("positive");
        assertEquals(OnBoardingActivity.class, host.activity().getClass());
        assertFalse(Api.getInstance().isAuthorized());
    }

    /**
     * Used between two logins in one test; it asserts the onboarding so the next login starts from
     * there.
     */
    private void logOut() {
        host.navigation();
        host.tap("boxLogout");
        host.dialog("positive");
        assertEquals(OnBoardingActivity.class, host.activity().getClass());
    }
}
