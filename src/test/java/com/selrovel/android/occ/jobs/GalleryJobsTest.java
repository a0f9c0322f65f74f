/*
 * Starts GalleryActivity directly, with an intent built by GalleryActivity.intentTo from a start
 * position and a list of photo URLs. Each test reads the "Bild n von m" caption to see which photo
 * shows. The position is zero-based: position 1 of three URLs gives "Bild 2 von 3".
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.selrovel.android.occ.activity.GalleryActivity;
import com.selrovel.android.occ.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A car's photos full screen, as the car profile opens them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Each test calls this first, and it is the only place host is assigned.
     */
    private void open(int position, String... urls) {
        host = Host.startWith(GalleryActivity.class,
                GalleryActivity.intentTo(RuntimeEnvironment.getApplication(), position, Arrays.asList(urls)));
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesOn() {
        open(1, "http://localhost/uploads/a.png", "http://localhost/uploads/b.png", "http://localhost/uploads/c.png");
        assertTrue(host.describe(), host.texts().contains("Bild 2 von 3"));
        ((ViewPager) host.view("pager")).setCurrentItem(2);
        host.settle();
        assertTrue(host.describe(), host.texts().contains("Bild 3 von 3"));
    }

    @Test
    public void aStartBeyondTheListShowsTheFirstPhoto() {
        // Position 5 with only two URLs is out of range, and the expected caption is the first
        // photo of two.
        open(5, "http://localhost/uploads/a.png", "http://localhost/uploads/b.png");
        assertTrue(host.describe(), host.texts().contains("Bild 1 von 2"));
    }
}
