/*
 * Simulates another app sharing a page link through ACTION_SEND and checks the dialogs that
 * follow. A single video can be downloaded to a file named after the answer id and index, or
 * shared as text with a short link. A matching link is found among other links, and several videos
 * are listed so that only the picked one is downloaded. A page without video closes the screen
 * with a toast.
 */
package com.Belnofen.WoodenLetter.program;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhihuVideoActivityTest {
    /**
     * The two %d fill the last digit of the question id and the answer id. For example, 2,2 gives
     * answer 30000002, whose downloads are named with that id plus -1 and -2 indexes.
     */
    private static final String PAGE = "https://www.zhihu.com/question/2000000%d/answer/3000000%d";

    /** Shares the text as another app does; returns the screen once its dialog shows. */
    private static ZhihuVideoActivity share(String text) {
        AppRoute.main();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        ZhihuVideoActivity activity = Robolectric.buildActivity(ZhihuVideoActivity.class, intent).setup().get();
        // The screen either finishes at once, when the page has no video, or shows an
        // ActionDialog, so either case ends the wait.
        AppRoute.waitFor(() -> activity.isFinishing() || dialog() != null);
        return activity;
    }

    private static ActionDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an ActionDialog that is showing, so waits on
        // dialog() != null ignore closed or unrelated dialogs.
        return dialog instanceof ActionDialog && dialog.isShowing() ? (ActionDialog) dialog : null;
    }

    private static File download(String name) {
        return new File(FileHelper.getDownloadDir(), name);
    }

    @Test
    public void oneVideoIsDownloadedOrSharedWithAShortLink() {
        share("【会跳舞的猫】 " + String.format(PAGE, 1, 1) + " （想看更多视频，来知乎）");
        assertEquals(View.VISIBLE, dialog().getPositiveButton().getVisibility());
        dialog().getPositiveButton().performClick();
        // The download completes asynchronously; waiting for the exact length of 40960 bytes
        // ensures the file is fully written, not merely created.
        AppRoute.waitFor(() -> download("zhihu-30000001-1.mp4").length() == 40960);

        // The same link with a query string appended must still be recognised. This time the
        // negative button leads to a second dialog of share targets.
        ZhihuVideoActivity activity = share("【会跳舞的猫】 " + String.format(PAGE, 1, 1) + "?utm_source=app");
        dialog().getNegativeButton().performClick();
        AppRoute.waitFor(() -> dialog() != null);
        // The share targets: the first is taken.
        RecyclerView targets = dialog().findViewById(R.id.dialog_recycler_view);
        // Gives the recycler time to lay out its rows; before that,
        // findViewHolderForAdapterPosition(0) would return null.
        AppRoute.idle(1000);
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must be the prefix, the bracketed title, a newline, and a short link
        // whose last path part is one or more word characters.
        assertTrue(text, text.matches("知乎视频：【会跳舞的猫】\nhttp://shortlink\\.example/\\w+"));
    }

    @Test
    public void theZhihuLinkAmongOtherLinksIsLoaded() {
        ZhihuVideoActivity activity = share("https://example.org/a 【会跳舞的猫】 " + String.format(PAGE, 1, 1));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, dialog().getPositiveButton().getVisibility());
    }

    @Test
    public void severalVideosArePickedFromAList() {
        share("【两段视频】 " + String.format(PAGE, 2, 2));
        RecyclerView rows = dialog().findViewById(R.id.dialog_recycler_view);
        AppRoute.idle(1000);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Clicking row 1 picks the second video. After confirming, only the file with index 2
        // (81920 bytes) may appear, and the file with index 1 is never written.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog().getPositiveButton().performClick();
        AppRoute.waitFor(() -> download("zhihu-30000002-2.mp4").length() == 81920);
        assertFalse(download("zhihu-30000002-1.mp4").exists());
    }

    @Test
    public void pageWithoutVideoSaysSoAndCloses() {
        ZhihuVideoActivity activity = share("【没有视频】 " + String.format(PAGE, 9, 9));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.page_not_video), ShadowToast.getTextOfLatestToast());
    }
}
