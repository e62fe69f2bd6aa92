/*
 * Checks the web page screen, started with "url" and "title" extras: the toolbar shows the title
 * and the WebView loads the address. The test then starts a download itself through the WebView's
 * download listener, waits for the progress dialog to close at 100%, compares the saved file's
 * length with the server's Content-Length, and expects an install intent for the downloaded
 * package. The download goes over the real network.
 */
package com.Belnofen.WoodenLetter.program;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeAppActivityTest {
    /**
     * The package address handed to the download listener and also asked for its length.
     */
    private static final String APK = "https://www.coolapk.com/files/toolbox-7.1.0.apk";

    @Test
    public void showsThePageAndInstallsWhatItDownloads() throws Exception {
        AppRoute.main();
        // Reports that this app may request package installs, so the install intent can be sent
        // after the download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeAppActivity.class)
                .putExtra("url", "https://www.coolapk.com/apk/com.Belnofen.WoodenLetter").putExtra("title", R.string.app_name);
        KeAppActivity activity = Robolectric.buildActivity(KeAppActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        WebView web = null;
        // The WebView is found by type among the refresh layout's children, so the last one found
        // is used.
        for (int i = 0; i < refresh.getChildCount(); i++)
            if (refresh.getChildAt(i) instanceof WebView)
                web = (WebView) refresh.getChildAt(i);
        assertEquals("https://www.coolapk.com/apk/com.Belnofen.WoodenLetter", shadowOf(web).getLastLoadedUrl());

        // The page's link starts a download (the host's part).
        shadowOf(web).getDownloadListener().onDownloadStart(APK, "", "", "application/vnd.android.package-archive", -1);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView percent = progress.findViewById(R.id.percent_tvw);
        // Closing the progress dialog marks the end of the download; the percent text must then
        // read 100%.
        AppRoute.waitFor(() -> !progress.isShowing());
        assertEquals("100%", percent.getText().toString());
        // A second connection to the same address supplies the expected byte count for jike.apk in
        // the download folder.
        assertEquals(new URL(APK).openConnection().getContentLengthLong(),
                new File(FileHelper.getDownloadDir(), "jike.apk").length());

        // The install request is the next activity the screen started, typed as an Android package
        // archive.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
