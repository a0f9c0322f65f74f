package com.selrovel.android.occ.host;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
 * wait MILLIS | camera FILE | gallery FILE | result ok|cancel [KEY=VALUE ...] | push KEY=VALUE ... |
 * notification | screenshot FILE. Lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            default: throw new IllegalArgumentException("unknown step " + words[0]);
        }
    }

    private static Bundle extras(String[] words, int from) {
        Bundle extras = new Bundle();
        for (int i = from; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            extras.putString(words[i].substring(0, eq), words[i].substring(eq + 1).replace('_', ' '));
        }
        return extras;
    }
}
