package com.selrovel.android.occ.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Scratch (not kept): plays a steps file like AppHost, on a free port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGeocoder.class)
public class CockpitScratchTest {
    @Test
    public void run() throws Exception {
        Host host = Host.start();
        java.lang.reflect.Method play = AppHost.class.getDeclaredMethod("play", Host.class, String.class);
        play.setAccessible(true);
        try {
            for (String line : Files.readAllLines(new File(System.getProperty("steps")).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("== " + line);
                try {
                    play.invoke(null, host, line);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println("step failed: " + e.getCause());
                }
                System.out.println(host.describe());
            }
        } finally {
            host.stop();
        }
    }
}
