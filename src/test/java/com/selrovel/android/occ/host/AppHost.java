package com.selrovel.android.occ.host;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): starts the stand-in server, launches the app's launcher activity and plays the
 * steps of the file named by -Dsteps, one a line, printing what is on screen after each. Not part of the test run.
 *
 * Steps: tap ID | type ID TEXT | row ID N | longrow ID N | menu ID | dialog positive|negative|neutral|TEXT | back |
 * wait MILLIS | camera FILE | gallery FILE | result ok|cancel [KEY=VALUE ...] |
 * push KEY=VALUE ... ("_" in a value stands for a space, "__" for an underscore; event_thing_type=Car arrives as
 * the SDK's ThingType) | taps ID N (N quick taps) |
 * notification | navigation (the toolbar's hamburger or back arrow) | screenshot FILE |
 * account EMAIL GIVEN FAMILY (the Google account picker answers with that account) |
 * user EMAIL PASSWORD FIRST LAST (another user signs up, through Seed) |
 * as EMAIL METHOD PATH [KEY=VALUE ...] (that user sends a request; "_" in a value stands for a space, "__" for "_") |
 * dialogtype TEXT (types into the open dialog's text field) |
 * mailapp (an e-mail app is installed from now on) |
 * taptext TEXT (taps the view showing that text, e.g. a tab) | switch TEXT (flips the switch beside that label) |
 * link URL (taps that link on the web page shown) |
 * place LAT LNG (the place picker answers) | address STREET NUMBER POSTCODE TOWN LAT LNG (the geocoder learns it) |
 * location LAT LNG (the device's GPS reports that position) | permission allow|deny (answers Android's prompt) |
 * set ID VALUE (a slider to a number, a date picker to yyyy-MM-dd, a time picker to HH:mm) | scroll ID N (a list to
 * row N) | pull ID (pull to refresh) | marker N (taps the n-th map marker) | infowindow (taps the map's info window) |
 * form ACTION [KEY=VALUE ...] (sends the web page's form with that action; "_" for a space) |
 * (in "as" and "form" a value now+26h stands for that time, ISO-8601) |
 * script METHOD [PARAM] (the web page's script calls the app's bridge, e.g. "script close") |
 * open URL (another app opens that link) | action TITLE (taps that button of the notification posted last) |
 * child ID N (taps the n-th child of that view, e.g. the page shown in a pager).
 * Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGeocoder.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Host host = Host.startOnSetting();
        System.out.println("== start\n" + host.describe());
        String steps = System.getProperty("steps");
        List<String> lines = steps == null || steps.isEmpty()
                ? Arrays.<String>asList() : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("== " + line);
                try {
                    play(host, line);
                } catch (RuntimeException e) {
                    System.out.println("step failed: " + e);
                }
                System.out.println(host.describe());
            }
        } finally {
            host.stop();
        }
    }

    private static void play(Host host, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 1 ? line.substring(line.indexOf(words[1])) : "";
        switch (words[0]) {
            case "tap": host.tap(words[1]); break;
            case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "row": host.row(words[1], Integer.parseInt(words[2])); break;
            case "longrow": host.longRow(words[1], Integer.parseInt(words[2])); break;
            case "menu": host.menu(words[1]); break;
            case "dialog": host.dialog(rest); break;
            case "back": host.back(); break;
            case "wait": host.waitMillis(Long.parseLong(words[1])); break;
            case "camera": host.camera(new File(rest)); break;
            case "gallery": host.gallery(new File(rest)); break;
            case "result": host.result("ok".equals(words[1]) ? -1 : 0, extras(line.split("\\s+"), 2)); break;
            case "push": host.push(extras(line.split("\\s+"), 1)); break;
            case "notification": host.tapNotification(); break;
            case "screenshot": host.screenshot(new File(rest)); break;
            case "user": TOKENS.put(words[1], new Seed(host.server()).user(words[1], rest.split("\\s+")[1],
                    rest.split("\\s+")[2], rest.split("\\s+")[3])); break;
            case "as": as(host, line.split("\\s+")); break;
            case "navigation": host.navigation(); break;
            case "place": host.place(Double.parseDouble(words[1]), Double.parseDouble(words[2].split("\\s+")[0])); break;
            case "address": address(host, line.split("\\s+")); break;
            case "dialogtype": host.typeInDialog(rest); break;
            case "mailapp": host.installMailApp(); break;
            case "account": host.account(words[1], rest.split("\\s+")[1], rest.split("\\s+")[2]); break;
            case "taptext": host.tapText(rest); break;
            case "switch": host.toggle(rest); break;
            case "taps": host.tapRepeatedly(words[1], Integer.parseInt(words[2])); break;
            case "link": host.link(words[1]); break;
            case "form": host.form(words[1], fields(line.split("\\s+"), 2)); break;
            case "script": host.script(words[1], words.length > 2 ? words[2] : null); break;
            case "location": host.location(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "permission": host.permission("allow".equals(words[1])); break;
            case "set": host.set(words[1], words[2]); break;
            case "scroll": host.scroll(words[1], Integer.parseInt(words[2])); break;
            case "pull": host.pull(words[1]); break;
            case "marker": host.marker(Integer.parseInt(words[1])); break;
            case "infowindow": host.infoWindow(); break;
            case "open": host.open(words[1]); break;
            case "action": host.tapNotificationAction(rest); break;
            case "child": host.tapChild(words[1], Integer.parseInt(words[2])); break;
            default: throw new IllegalArgumentException("unknown step " + words[0]);
        }
    }

    /** "address STREET NUMBER POSTCODE TOWN LAT LNG": the device's geocoding service learns it ("_" for a space). */
    private static void address(Host host, String[] w) {
        host.address(w[1].replace('_', ' '), w[2], w[3], w[4].replace('_', ' '), Double.parseDouble(w[5]),
                Double.parseDouble(w[6]));
    }

    /** Other users' tokens by e-mail, from the "user" step. */
    private static final java.util.Map<String, String> TOKENS = new java.util.HashMap<>();

    /** "as EMAIL METHOD PATH [KEY=VALUE ...]": another user sends one request to the server (Seed); prints the answer. */
    private static void as(Host host, String[] words) throws Exception {
        String[] keysAndValues = new String[2 * (words.length - 4)];
        for (int i = 4; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            keysAndValues[2 * (i - 4)] = words[i].substring(0, eq);
            keysAndValues[2 * (i - 4) + 1] = when(words[i].substring(eq + 1)).replace("__", "\u0000").replace('_', ' ')
                    .replace('\u0000', '_');
        }
        System.out.println("answer: " + new Seed(host.server()).send(words[2], TOKENS.get(words[1]), words[3],
                keysAndValues));
    }

    /** A value "now+26h" (or "now-3h") is that time on the other user's clock, as ISO-8601; others stay as they are. */
    private static String when(String value) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("now([+-]\\d+)h").matcher(value);
        return m.matches() ? java.time.OffsetDateTime.now().plusHours(Long.parseLong(m.group(1)))
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00XXX")) : value;
    }

    /** KEY=VALUE words from {@code from} on as keys and values alternating ("_" for a space). */
    private static String[] fields(String[] words, int from) {
        String[] keysAndValues = new String[2 * Math.max(0, words.length - from)];
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            keysAndValues[2 * (i - from)] = words[i].substring(0, eq);
            keysAndValues[2 * (i - from) + 1] = when(words[i].substring(eq + 1)).replace('_', ' ');
        }
        return keysAndValues;
    }

    private static Bundle extras(String[] words, int from) {
        Bundle extras = new Bundle();
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            // "_" stands for a space, "__" for an underscore (identifiers such as user.missing__picture).
            extras.putString(words[i].substring(0, eq), words[i].substring(eq + 1).replace("__", "\u0000")
                    .replace('_', ' ').replace('\u0000', '_'));
        }
        return extras;
    }
}
