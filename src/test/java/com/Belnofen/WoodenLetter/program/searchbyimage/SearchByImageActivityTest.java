/*
 * Checks reverse image search. A picked picture is uploaded and a web page opens with a search URL
 * whose query points at the uploaded file. A file that does not exist ends in an upload-failed
 * snackbar.
 */
package com.Belnofen.WoodenLetter.program.searchbyimage;

import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.activitys.WebActivity;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchByImageActivityTest {

    @Test
    public void uploadsPickedPictureAndOpensSearchPageForItsLink() throws Exception {
        SearchByImageActivity activity = AppRoute.open("以图搜图");
        activity.findViewById(R.id.choose_btn).performClick();
        Pictures.pick(activity, Pictures.png("query.png", 30, 30, (x, y) -> Color.RED));
        AppRoute.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued, so the web page can still be started from it below.
        Uri search = shadowOf(activity).peekNextStartedActivity().getData();
        assertEquals("pic.sogou.com", search.getHost());
        assertEquals("/ris", search.getPath());
        assertEquals("1", search.getQueryParameter("flag"));
        // The query must be the uploaded file's link, named upload- followed by digits and .png.
        assertTrue(search.getQueryParameter("query").matches("https://pic\\.sogou\\.com/files/upload-\\d+\\.png"));
        WebActivity page = AppRoute.started(activity);
        // The web view must load the same URL the intent carried.
        assertEquals(search.toString(), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void failedUploadSaysSo() {
        SearchByImageActivity activity = AppRoute.open("以图搜图");
        activity.findViewById(R.id.choose_btn).performClick();
        // The picked file is never created, so the upload has nothing to read.
        Pictures.pick(activity, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.upload_failed), AppRoute.snackbar(activity));
    }
}
