package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.host.Host;
import com.selrovel.android.occ.host.Seed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An in-app web page whose links open the app's own screens or the dialer, and its offline page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private static final String FAQ = "http://localhost/faq";

    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    private void open() {
        host = Host.startWith(WebviewActivity.class,
                WebviewActivity.intentTo(RuntimeEnvironment.getApplication(), FAQ, "FAQ"));
    }

    @Test
    public void appLinksOpenTheCarAndPhoneNumbersTheDialer() throws Exception {
        open();
        Seed seed = new Seed(host.server());
        String otto = seed.user("otto@example.org", "geheim123", "Otto", "Wagner");
        seed.send("PATCH", otto, "/account", "street", "Hauptstraße 1", "postcode_input", "10115",
                "mobile_no", "0171 1234567");
        String nick = seed.send("POST", otto, "/account/cars", "nick", "Blauer Golf", "car_type", "1",
                "car_model_id", "101", "to_pay_per_day", "40", "car_locations_attributes[0][street]", "Hauptstraße 1",
                "car_locations_attributes[0][postcode_input]", "10115").get("nick_url").asText();

        host.link("tel:+49301234567");
        assertEquals(Intent.ACTION_DIAL, host.lastOutside().getAction());

        host.link("cu://cu/cars/" + nick);
        assertEquals(MainActivity.class, host.activity().getClass());
        Fragment shown = null;
        for (Fragment fragment : ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                shown = fragment;
            }
        }
        assertTrue(shown instanceof CarsProfileFragment);
    }

    @Test
    public void aPageThatCannotLoadShowsTheOfflinePageWithItsReloadLink() {
        open();
        WebView web = (WebView) host.view("webView");
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", FAQ);
        host.settle();
        String offline = shadowOf(web).getLastLoadData().data;
        assertTrue(offline, offline.contains("kann momentan nicht geladen werden"));
        assertTrue(offline, offline.contains("href=\"" + FAQ + "\""));
    }

    @Test
    public void thePageTitlesAsksAndClosesThroughTheBridge() throws Exception {
        open();
        host.script("setTitle", "Häufige Fragen");
        assertTrue(host.texts().contains("Häufige Fragen"));

        host.script("alert", "{\"title\":\"Anfrage stornieren?\",\"description\":\"Das kann nicht rückgängig "
                + "gemacht werden.\",\"submit\":\"Ja\",\"cancel\":\"Nein\",\"callbackId\":\"c7\"}");
        assertTrue(host.texts().toString(), host.texts().contains("Anfrage stornieren?"));
        host.dialog("Ja");
        WebView web = (WebView) host.view("webView");
        assertEquals("javascript:window.Callbacks.callbacks[\"c7\"](1);", shadowOf(web).getLastLoadedUrl());

        WebviewActivity page = (WebviewActivity) host.activity();
        host.script("close", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPhotoFromTheGalleryGoesToThePagesUpload() throws Exception {
        open();
        WebView web = (WebView) host.view("webView");
        final android.net.Uri[][] chosen = new android.net.Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new android.webkit.ValueCallback<android.net.Uri[]>() {
            @Override
            public void onReceiveValue(android.net.Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        host.settle();
        java.io.File picture = java.io.File.createTempFile("beleg", ".png");
        host.gallery(picture);
        assertEquals(1, chosen[0].length);
        assertEquals("content", chosen[0][0].getScheme());
    }

    @Test
    public void aDownloadIsQueuedOnlyWithTheStoragePermission() {
        open();
        WebView web = (WebView) host.view("webView");
        android.app.DownloadManager downloads = (android.app.DownloadManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        String pdf = "http://localhost/uploads/mietvertrag.pdf";
        shadowOf(web).getDownloadListener().onDownloadStart(pdf, "test", null, "application/pdf", 100);
        host.settle();
        assertEquals(0, shadowOf(downloads).getRequestCount());

        host.permission(true);
        shadowOf(web).getDownloadListener().onDownloadStart(pdf, "test", null, "application/pdf", 100);
        host.settle();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(host.texts().toString(), host.texts().contains("Download"));
    }
}
