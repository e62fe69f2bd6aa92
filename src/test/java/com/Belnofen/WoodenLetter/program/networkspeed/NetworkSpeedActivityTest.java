/*
 * Measures download speed through the network speed screen. The screen loads a store page in a web
 * view it never shows and turns a download from that page into a speed reading. The
 * RecordingWebView shadow catches that web view when a download listener is set on it.
 * openStorePage finishes the page load and returns the view, and download() plays the page's part
 * by calling the listener directly. The first test runs a background thread to move Robolectric's
 * clock, and stopClock ends it after every test.
 */
package com.Belnofen.WoodenLetter.program.networkspeed;

import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkSpeedActivityTest.RecordingWebView.class)
public class NetworkSpeedActivityTest {
    /** Keeps the web view that is given a download listener: ApkDownloader's hidden one. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the activity has created the view; openStorePage
         * clears it before each open.
         */
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void setDownloadListener(DownloadListener listener) {
            super.setDownloadListener(listener);
            last = real;
        }
    }

    /**
     * Volatile because the clock thread reads it while the test thread clears it in stopClock.
     */
    private volatile boolean ticking;
    private TextView speed;
    private String page;

    @After
    public void stopClock() {
        ticking = false;
    }

    /** Opens the screen and lets the page it loads finish; returns the hidden web view. */
    private WebView openStorePage() {
        RecordingWebView.last = null;
        speed = AppRoute.<NetworkSpeedActivity>open("网速测试").findViewById(R.id.speedNumTvw);
        WebView web = RecordingWebView.last;
        // The first URL loaded is the store page, which the tests fetch again to find its download
        // link.
        page = shadowOf(web).getLastLoadedUrl();
        // Finishing the page by hand makes the activity load a further URL naming apk_topbar_btn,
        // which the contains check confirms.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("apk_topbar_btn"));
        return web;
    }

    /** The host's part: the page's button script leads to a download. */
    private static void download(WebView web, String url) {
        // Content length -1 means the size is not known beforehand; the empty user agent and
        // content disposition carry nothing.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", -1);
    }

    @Test
    public void downloadsTheStoresApkAndShowsTheSpeed() throws Exception {
        WebView web = openStorePage();
        // The page is fetched over the network, and its first location.href='...' target is the
        // link handed to the listener.
        Matcher link = Pattern.compile("location.href='([^']+)'").matcher(IOUtils.toString(new URL(page), StandardCharsets.UTF_8));
        assertTrue(link.find());
        // Robolectric's clock stands still unless moved: it runs here while the downloads go on.
        ticking = true;
        new Thread(() -> {
            while (ticking) {
                // About 5 ms of device time passes for each 1 ms of real time, so any time
                // measured on that clock moves on during the download.
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
        download(web, link.group(1));
        AppRoute.waitFor(() -> speed.getText().toString().endsWith("MB/S"));
        // The reading must be one or more digits, a dot, more digits, then MB/S.
        assertTrue(speed.getText().toString(), speed.getText().toString().matches("\\d+\\.\\d+ MB/S"));
    }

    @Test
    public void aLocaleWithADecimalCommaShowsTheSpeed() throws Exception {
        Locale locale = Locale.getDefault();
        // The German default format writes decimals with a comma, yet the speed must still show a
        // dot; the old default is restored in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            WebView web = openStorePage();
            Matcher link = Pattern.compile("location.href='([^']+)'").matcher(IOUtils.toString(new URL(page), StandardCharsets.UTF_8));
            assertTrue(link.find());
            download(web, link.group(1));
            String failed = speed.getContext().getString(R.string.download_failed);
            // Waiting for either a speed or the failure message ends the wait whichever comes, so
            // the assertion below shows which appeared; no clock thread runs in this test.
            AppRoute.waitFor(() -> speed.getText().toString().matches(".*MB/S|" + failed));
            assertTrue(speed.getText().toString(), speed.getText().toString().matches("\\d+\\.\\d+ MB/S"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void everyDownloadFailingShowsAMessage() {
        WebView web = openStorePage();
        // A host under the reserved .invalid domain never resolves, so this download cannot
        // succeed.
        download(web, "http://unknown-host.invalid/app.apk");
        String failed = speed.getContext().getString(R.string.download_failed);
        AppRoute.waitFor(() -> speed.getText().toString().equals(failed));
    }
}
