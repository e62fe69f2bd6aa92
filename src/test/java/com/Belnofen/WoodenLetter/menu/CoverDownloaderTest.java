/*
 * Robolectric tests for the cover tools reached through ToolMenu: one for YouTube, one for
 * Instagram and one for BiliBili. Each fetch opens a tool on a new main screen, types a link or id
 * into its input dialog, and waits until a cover image, a toast or a snackbar appears. The tests
 * then read the bitmap from the latest dialog and check its width and pixel colours. The first
 * test also uses the action list in the cover dialog to save the image to a picture folder and to
 * open a share sheet.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Native graphics mode gives decoded bitmaps real sizes and pixels, which the width and getPixel
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverDownloaderTest {
    /** Opens the tool from the main screen, types the input in its dialog and waits for the answer. */
    private static LetterActivity fetch(int tool, String input) {
        // Each call builds a new main screen, so one test can fetch several times in a row.
        LetterActivity main = AppRoute.main();
        new ToolMenu(main).openToolByName(main.getString(tool));
        Dialog inputDialog = ShadowDialog.getLatestDialog();
        ((EditText) inputDialog.findViewById(R.id.input_edt)).setText(input);
        inputDialog.findViewById(R.id.complete_btn).performClick();
        // Any of the three outcomes ends the wait, so an error answer stops it as well as a shown
        // cover does.
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cover_img) != null
                || ShadowToast.getLatestToast() != null || AppRoute.snackbar(main) != null);
        return main;
    }

    /**
     * Reads the bitmap from the latest dialog; if that dialog has no cover view, getDrawable
     * throws a NullPointerException.
     */
    private static Bitmap cover() {
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.cover_img);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void youtubeCoverIsShownSavedAndShared() throws Exception {
        LetterActivity main = fetch(R.string.YouTube封面获取, "https://youtu.be/stubVideo01");
        Bitmap cover = cover();
        // The width and a sampled pixel colour both come from the image that was served for this
        // link.
        assertEquals(640, cover.getWidth());
        assertEquals(0xffc0392b, cover.getPixel(10, 10));

        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Row 0 saves the image, and the toast then names the saved path with its external prefix
        // removed.
        AppRoute.row(actions, 0).performClick();
        AppRoute.waitFor(() -> ShadowToast.getLatestToast() != null);
        File[] saved = FileHelper.getPictureDir("youtube_cover").listFiles();
        // Exactly one file must land in the youtube_cover picture folder.
        assertEquals(1, saved.length);
        assertEquals(main.getString(R.string.saved_in, FileHelper.removeExternalPrefix(saved[0].getPath())),
                ShadowToast.getTextOfLatestToast());
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The saved bytes must decode back to an image of the same 640 width.
        assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        // The wait after row 1 ends as soon as the latest dialog is no longer this one, which is
        // the share sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppRoute.row(actions, 1).performClick();
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        assertEquals(main.getString(R.string.share_to),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tvw)).getText().toString());
    }

    @Test
    public void youtubePlaceholderFallsBackToHqOnce() {
        fetch(R.string.YouTube封面获取, "https://youtu.be/stubVideo02");
        // This link's first cover is a placeholder, so the tool tries the hq image once, and that
        // one is 480 wide.
        assertEquals(480, cover().getWidth());

        // A video with no cover at all: hqdefault is the small placeholder too, shown, not fetched again.
        fetch(R.string.YouTube封面获取, "https://youtu.be/noSuchVideo");
        assertEquals(120, cover().getWidth());
    }

    @Test
    public void instagramAndBilibiliShowTheApiImage() {
        fetch(R.string.Instagram照片下载, "https://www.instagram.com/p/B0000000001/");
        // The Instagram check samples a pixel colour only, not the width.
        assertEquals(0xff8e44ad, cover().getPixel(5, 5));

        fetch(R.string.BiliBili封面获取, "170001");
        Bitmap cover = cover();
        // The BiliBili cover must be 1146 wide and carry the sampled colour.
        assertEquals(1146, cover.getWidth());
        assertEquals(0xfffb7299, cover.getPixel(5, 5));
    }

    @Test
    public void emptyAnswerGivesGetError() {
        // Id 999 gets an empty answer, and the tool then shows get_error and closes its dialog.
        LetterActivity main = fetch(R.string.BiliBili封面获取, "999");
        assertEquals(main.getString(R.string.get_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
