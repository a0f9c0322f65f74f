/*
 * Runs the mailbox screens end to end. start() boots the Host, seeds the member who logs in, and
 * keeps her session token and her member id. Helpers let other seeded users write to her or post
 * admin notifications for her before logIn() opens the app as her. Each test then works through
 * the chats tab, a chat, the notifications list, start-up announcements or pushed notifications,
 * and checks both the screen texts and the server's state through Seed requests. Data the app must
 * show at start is seeded before logIn().
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.SettingsActivity;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The chats tab, a chat, the system notifications, the start-up announcements, push
 * notifications: from the launcher, Anna in the app and other users acting through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest {

    private Host host;
    private Seed seed;
    /**
     * anna is the session token Seed sends to act as her; annaId is the token field of her
     * /account, used in message paths, as the notification user and as push ids.
     */
    private String anna;
    private String annaId;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void chatsTabListsConversationsAndDeletesOneOnlyAfterYes() throws Exception {
        start();
        // The first writer writes before the second; the later conversation is expected above the
        // earlier one in the list.
        String bob = writes("bob@example.org", "Bob", "Kahn", "Hallo Anna, ist der Wagen frei?");
        writes("cara@example.org", "Cara", "Lenz", "Danke fürs Leihen!");
        logIn();
        host.tap("tab_chats");
        List<String> texts = host.texts();
        assertTrue(texts.contains("Danke fürs Leihen!") && texts.contains("Hallo Anna, ist der Wagen frei?"));
        // Compares positions in texts(): the later writer's row must come before the earlier
        // writer's.
        assertTrue(texts.indexOf("Cara L.") < texts.indexOf("Bob K."));

        // Given that order, row 1 is the earlier writer's conversation; answering no to the
        // confirmation must leave it listed.
        host.longRow("listResults", 1);
        host.dialog("Unterhaltung löschen");
        assertTrue(host.texts().contains("Bist Du sicher?"));
        host.dialog("negative");
        assertTrue(host.texts().contains("Bob K."));

        host.longRow("listResults", 1);
        host.dialog("Unterhaltung löschen");
        host.dialog("positive");
        assertEquals("Die Unterhaltung wurde gelöscht.", host.lastToast());
        assertFalse(host.texts().contains("Bob K."));
        // Deleting hides the conversation only on the member's side: the writer's own
        // /message_partners still lists one partner.
        assertEquals(1, seed.send("GET", bob, "/message_partners").size());

        // After that deletion, row 0 is the only conversation left.
        host.longRow("listResults", 0);
        host.dialog("Unterhaltung löschen");
        host.dialog("positive");
        assertFalse(host.texts().contains("Cara L."));
    }

    @Test
    public void loggedOutChatsTabAsksToLogIn() throws Exception {
        // No seeding and no login: txtLookAround enters the app without an account.
        host = Host.start();
        host.waitMillis(3000);
        host.tap("txtLookAround");
        host.tap("tab_chats");
        assertTrue(host.texts().contains("Dafür musst Du angemeldet sein."));
        host.dialog("positive");
        assertEquals(AuthActivity.class, host.activity().getClass());
    }

    @Test
    public void chatShowsMessagesSendsOnceOnRepeatedTapsAndMarksThemSeen() throws Exception {
        start();
        String cara = writes("cara@example.org", "Cara", "Lenz", "Danke fürs Leihen!");
        logIn();
        host.tap("tab_chats");
        host.row("listResults", 0);
        assertTrue(host.texts().contains("Chat mit Cara L."));
        assertTrue(host.texts().contains("Danke fürs Leihen!"));
        // Opening the chat marks its messages read, so the server reports zero unread messages for
        // the member.
        assertEquals(0, seed.send("GET", anna, "/account/event_status_counts").path("unread").path("messages").asInt());

        host.type("editText", "Gern wieder!");
        // Two taps after one typed text must reach the server as a single message; the loop counts
        // matching messages in the writer's view of the conversation.
        host.tapRepeatedly("txtSend", 2);
        assertTrue(host.texts().contains("Gern wieder!"));
        int sent = 0;
        for (JsonNode message : seed.send("GET", cara, "/message_partners/" + annaId + "/messages")) {
            sent += message.path("message").asText().equals("Gern wieder!") ? 1 : 0;
        }
        assertEquals(1, sent);
        host.menu("profile_partner");
        assertTrue(host.texts().contains("Profil von Cara L."));
    }

    @Test
    public void profileSendMessageAndTheRequestPageLinkOpenTheChat() throws Exception {
        start();
        String bert = writes("bert@example.org", "Bert", "Kunz", "Schau Dir mein Auto an.");
        // The writer gets an address and a phone number before listing a car, and the member then
        // requests that car, which gives the menu tab's rental list something to open.
        seed.send("PATCH", bert, "/account", "street", "Hauptstr. 1", "postcode_input", "10115", "mobile_no", "0170123456");
        String car = seed.send("POST", bert, "/account/cars", "nick", "Flitzer", "car_type", "1", "car_model_id", "101",
                "to_pay_per_day", "30", "car_locations_attributes[0][street]", "Hauptstr. 1",
                "car_locations_attributes[0][postcode_input]", "10115").get("nick_url").asText();
        seed.send("POST", anna, "/requests", "car_id", car, "from", "2027-06-01T08:00:00Z",
                "until", "2027-06-02T08:00:00Z", "km_max", "100");
        logIn();
        host.tap("tab_chats");
        // Tapping the partner picture on the chats tab opens the writer's profile, and its
        // send_message item opens the chat with the earlier message in it.
        host.tap("img");
        assertTrue(host.texts().contains("Profil von Bert K."));
        host.menu("send_message");
        assertTrue(host.texts().contains("Chat mit Bert K."));
        assertTrue(host.texts().contains("Schau Dir mein Auto an."));

        // Two back presses leave the chat and the profile before the menu tab is selected.
        host.back();
        host.back();
        host.tap("tab_menu");
        host.row("listRentals", 1);
        host.dialog("Mietübersicht anzeigen");
        host.link("cu://cu/messages/" + idOf(bert));
        assertEquals(MainActivity.class, host.activity().getClass());
        assertTrue(host.texts().contains("Schau Dir mein Auto an."));
    }

    @Test
    public void notificationsTabOpensItsTargetsAndPages() throws Exception {
        start();
        // Three notifications are posted with no session: one by identifier only, one with a title
        // and an HTML body, and one that also has a target_url. The expected list order is newest
        // first, so the identifier-only one, shown under its localized title, comes last.
        seed.send("POST", null, "/admin/notifications", "user", annaId, "identifier", "user.missing_picture");
        seed.send("POST", null, "/admin/notifications", "user", annaId, "title", "Tipp",
                "body", "<html><body><p>Versicherung erklärt</p></body></html>");
        seed.send("POST", null, "/admin/notifications", "user", annaId, "title", "Neu",
                "body", "<html><body><p>Jetzt neu: Freunde</p></body></html>", "target_url", "http://example.org/neu");
        logIn();
        host.tap("tab_chats");
        host.tapText("Benachrichtigungen");
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("Neu") < texts.indexOf("Tipp") && texts.indexOf("Tipp") < texts.indexOf("Profilbild fehlt"));

        host.row("list", 0);
        // The action button of the notification with a target_url fires a VIEW intent for that
        // URL, which describe() reports.
        host.tap("btnAction1");
        assertTrue(host.describe().contains("android.intent.action.VIEW http://example.org/neu"));
        host.back();
        host.tapText("Benachrichtigungen");
        host.row("list", 1);
        assertTrue(host.texts().contains("Tipp"));
        // A notification without target_url opens without the "Weiter" button.
        assertFalse(host.texts().contains("Weiter"));
        host.back();
        host.tapText("Benachrichtigungen");
        host.row("list", 2);
        // The identifier-only notification leads into SettingsActivity; with all three opened, the
        // server's unread notification count is zero.
        assertEquals(SettingsActivity.class, host.activity().getClass());
        assertEquals(0, seed.send("GET", anna, "/account/event_status_counts").path("unread").path("notifications").asInt());
    }

    @Test
    public void unseenAnnouncementsShowOneAfterAnotherAtStartAndAreMarkedSeen() throws Exception {
        start();
        // Two autoplay announcements and one without autoplay: the later autoplay one shows first
        // at login, closing it shows the earlier one, and the one without autoplay never appears.
        announce("Neu bei uns", "true");
        announce("Sommerreifen", "true");
        announce("Tipp", "false");
        logIn();
        assertTrue(host.texts().contains("Sommerreifen"));
        host.tap("toolbarExit");
        assertTrue(host.texts().contains("Neu bei uns"));
        assertFalse(host.texts().contains("Tipp"));
        host.tap("toolbarExit");
        // After the second close no dialog remains, and every autoplay item is flagged
        // seen_in_stream on the server.
        assertNull(host.openDialog());
        for (JsonNode seen : seed.send("GET", anna, "/hub/notifications", "autoplay_only", "true")) {
            assertTrue(seen.path("seen_in_stream").asBoolean());
        }
    }

    @Test
    public void seenOrNotAutoplayAnnouncementsShowNoDialog() throws Exception {
        start();
        announce("Sommerreifen", "true");
        announce("Tipp", "false");
        for (JsonNode item : seed.send("GET", anna, "/hub/notifications", "autoplay_only", "true")) {
            // Marking each autoplay item seen through /user_interactions before login must leave
            // the start screen without any dialog.
            seed.send("POST", anna, "/user_interactions/" + item.path("id").asText() + "/seen");
        }
        logIn();
        assertEquals(MainActivity.class, host.activity().getClass());
        assertNull(host.openDialog());
    }

    @Test
    public void pushIsShownUpdatesTheBadgeAndOpensItsTarget() throws Exception {
        start();
        String bob = seed.user("bob@example.org", "geheim123", "Bob", "Kahn");
        logIn();
        Bundle push = new Bundle();
        push.putString("event", "Bob: Hallo Anna!");
        push.putString("event_thing_id", idOf(bob));
        host.push(push);
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push without event_notification_identifier posts no system notification, so the
        // manager stays empty.
        assertEquals(0, shadowOf(manager).size());

        // A real message is sent first so the chat opened from the notification contains it; then
        // the same push with an identifier is posted once.
        seed.send("POST", bob, "/message_partners/" + annaId + "/messages", "body", "Hallo Anna!");
        push.putString("event_notification_identifier", "message.created");
        host.push(push);
        assertEquals(1, shadowOf(manager).size());
        host.waitMillis(1000);
        // The tab label counts one unread message after the push.
        assertTrue(host.describe(), host.texts().contains("Mailbox (1)"));
        host.tapNotification();
        assertTrue(host.texts().contains("Hallo Anna!"));

        Bundle system = new Bundle();
        system.putString("event", "Lade ein Profilbild hoch.");
        system.putString("event_notification_identifier", "user.missing_picture");
        host.push(system);
        host.tapNotification();
        // A user.missing_picture push opens the screen whose pager sits at index 1.
        assertEquals(1, ((ViewPager) host.view("pager")).getCurrentItem());

        // However many are shown, a tap opens the one posted last: a push routed by its thing type, a car's, goes
        // to the user's cars.
        for (int i = 0; i < 6; i++) {
            host.push(system);
        }
        Bundle car = new Bundle();
        car.putString("event", "Dein Auto ist freigeschaltet.");
        car.putString("event_notification_identifier", "car.activated");
        car.putString("event_thing_type", "Car");
        host.push(car);
        host.tapNotification();
        assertTrue(host.describe(), host.describe().contains("CarsListFragment"));
    }

    private void start() throws Exception {
        host = Host.start();
        host.waitMillis(3000);
        // The host is started and waited on before the Seed is bound to its server; annaId is read
        // at once because the other helpers put it into their paths.
        seed = new Seed(host.server());
        anna = seed.user("anna@example.org", "geheim123", "Anna", "Berg");
        annaId = idOf(anna);
    }

    private void logIn() {
        host.logIn("anna@example.org", "geheim123");
    }

    /** Another user signs up and writes Anna; returns his session token. */
    private String writes(String email, String first, String last, String body) throws Exception {
        String token = seed.user(email, "geheim123", first, last);
        // Posting into the member's message path makes the new user one of her conversation
        // partners.
        seed.send("POST", token, "/message_partners/" + annaId + "/messages", "body", body);
        return token;
    }

    private String idOf(String token) throws Exception {
        // The id used in paths and pushes is the token field of /account, not the session token
        // passed in.
        return seed.send("GET", token, "/account").get("token").asText();
    }

    private void announce(String title, String autoplay) throws Exception {
        // The HTML body repeats the title, and autoplay is passed on as the string "true" or
        // "false".
        seed.send("POST", null, "/admin/notifications", "user", annaId, "title", title,
                "body", "<html><body><p>" + title + "</p></body></html>", "autoplay", autoplay);
    }
}
