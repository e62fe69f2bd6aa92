/*
 * Exercises the GIF screen under Robolectric: composing picked pictures into one GIF, splitting a
 * GIF into numbered PNG frames, and the failures each of them reports. Each test opens the screen
 * through AppRoute, answers its picker with Pictures.pick, then polls with AppRoute.waitFor until
 * the result shows up. Output is checked at the pixel level: the generated GIF is read back with
 * Glide's GifDecoder, using the Frames bitmap provider, and split frames are read with FileHelper.
 * awaitTasks is the barrier that lets a test claim something did not happen once the queued
 * AsyncTasks are done.
 */
package com.Belnofen.WoodenLetter.program;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the PNGs written here and the frames
 * decoded later can be compared colour by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {

    @Test
    public void composesGridImagesInDraggedOrderIntoGif() throws Exception {
        GifActivity activity = AppRoute.open("GIF合成分解");
        activity.findViewById(R.id.fab).performClick();
        // Four pictures in the order red, white, green, blue; only the red one is 40×30, the rest
        // are 20×20.
        Pictures.pick(activity, Pictures.png("r.png", 40, 30, (x, y) -> Color.RED),
                Pictures.png("w.png", 20, 20, (x, y) -> Color.WHITE), Pictures.png("g.png", 20, 20, (x, y) -> Color.GREEN),
                Pictures.png("b.png", 20, 20, (x, y) -> Color.BLUE));
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The grid binds its rows after the pick, so the test waits until position 3 exists before
        // touching any row.
        AppRoute.waitFor(() -> grid.findViewHolderForAdapterPosition(3) != null);
        // Row 1 is the white picture, so after the double tap the list is red, green, blue.
        View close = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rippleVw);
        close.performClick();
        close.performClick(); // a double tap removes one image
        assertEquals(3, grid.getAdapter().getItemCount());
        // Tapping a row opens a dialog, which is closed again so it does not count as the generate
        // dialog later.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // ItemTouchHelper registers itself as the grid's first item decoration, and its private
        // mCallback is the drag callback the test drives by hand.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(0), "mCallback");
        // Moving position 2 to position 0 inserts blue in front rather than swapping: red, green,
        // blue becomes blue, red, green, the frame order checked below.
        drag.onMove(grid, grid.findViewHolderForAdapterPosition(2), grid.findViewHolderForAdapterPosition(0));

        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.widthEdtTxt);
        // The width field starts at 20, the size of the 20-pixel pictures, not the 40-pixel red
        // one.
        assertEquals("20", width.getText().toString());
        width.setText("16");
        ((EditText) dialog.findViewById(R.id.heightEdtTxt)).setText("12");
        ((DiscreteSeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(300);
        dialog.findViewById(R.id.generateMyBtn).performClick();

        File dir = FileHelper.getOrCreateDir("gif");
        FilenameFilter gif = (d, name) -> name.endsWith(".gif");
        // Waits for exactly one .gif in the folder and for the snackbar to name it, so the file is
        // complete before it is read.
        AppRoute.waitFor(() -> dir.list(gif).length == 1 && AppRoute.snackbarShows(activity, dir.list(gif)[0]));
        File[] gifs = dir.listFiles(gif);
        GifDecoder decoder = new GifDecoder(new Frames());
        assertEquals(GifDecoder.STATUS_OK, decoder.read(FileUtils.readFileToByteArray(gifs[0])));
        assertEquals(16, decoder.getWidth());
        assertEquals(12, decoder.getHeight());
        assertEquals(300, decoder.getDelay(0));
        int[] colours = {Color.BLUE, Color.RED, Color.GREEN};
        assertEquals(3, decoder.getFrameCount());
        for (int colour : colours) {
            // (8, 6) is the centre of the 16×12 output, so each frame's colour is read away from
            // any scaled edge.
            assertEquals(colour, decoder.getNextFrame().getPixel(8, 6));
            decoder.advance();
        }
    }

    @Test
    public void detachWritesEachFrameAndCancelStopsIt() throws Exception {
        // Builds a three-frame 10×10 GIF (red, green, blue) with Glide's encoder as the input to
        // split.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anim.gif");
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        try (FileOutputStream out = new FileOutputStream(gif)) {
            encoder.start(out);
            for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
                Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                frame.eraseColor(colour);
                encoder.addFrame(frame);
            }
            encoder.finish();
        }
        GifActivity activity = AppRoute.open("GIF合成分解");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first frame's file is a pipe: the task waits on it until the test reads it.
        File frames = FileHelper.getOrCreateDir("gif/anim");
        File pipe = new File(frames, "frame_1.png");
        // mkfifo's exit status 0 confirms the pipe exists, so writing frame 1 blocks until the
        // test reads it below.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_detach));
        Pictures.pick(activity, gif);
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's positive button cancels the split while the task is held on the
        // pipe.
        progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !progress.isShowing());
        // Reading the pipe lets the blocked write finish, so the task can notice the cancel and
        // end.
        FileUtils.readFileToByteArray(pipe);
        awaitTasks();
        // No frame 2 shows the cancel stopped the loop after the first frame, and no snackbar
        // shows no success was reported.
        assertFalse(new File(frames, "frame_2.png").exists());
        assertNull(AppRoute.snackbar(activity));

        // Without the pipe, the second split writes an ordinary frame_1.png and is not held.
        pipe.delete();
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_detach));
        Pictures.pick(activity, gif);
        AppRoute.waitFor(() -> AppRoute.snackbarShows(activity, "gif/anim"));
        awaitTasks();
        // Exactly one more dialog means the second detach started one task and one progress
        // dialog, not a leftover from the cancelled run.
        assertEquals("one detach, one task", dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Frames are numbered from 1 in GIF order, so frame_1 to frame_3 hold red, green and blue
        // at the centre (5, 5).
        for (int i = 0; i < 3; i++)
            assertEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE}[i],
                    FileHelper.readBitmap(new File(frames, "frame_" + (i + 1) + ".png")).getPixel(5, 5));
    }

    @Test
    public void generateReportsABadSizeOrAMissingPicture() throws Exception {
        GifActivity activity = AppRoute.open("GIF合成分解");
        activity.findViewById(R.id.fab).performClick();
        File gone = Pictures.png("gone.png", 20, 20, (x, y) -> Color.RED);
        Pictures.pick(activity, Pictures.png("r.png", 20, 20, (x, y) -> Color.RED), gone);
        // Width "" and "0" fail on the size, while "16" is valid and fails because gone.png was
        // deleted before the first press.
        for (String width : new String[]{"", "0", "16"}) {
            activity.findViewById(R.id.fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.widthEdtTxt)).setText(width);
            gone.delete();
            dialog.findViewById(R.id.generateMyBtn).performClick();
            // The newest dialog after pressing generate is the progress one, which must close
            // before the snackbar is read.
            Dialog progress = ShadowDialog.getLatestDialog();
            AppRoute.waitFor(() -> !progress.isShowing());
            assertEquals(activity.getString(R.string.generate_failed), AppRoute.snackbar(activity));
        }
    }

    @Test
    public void detachReportsAFileThatIsNoGif() throws Exception {
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.gif");
        FileUtils.writeStringToFile(bad, "no gif", "UTF-8");
        GifActivity activity = AppRoute.open("GIF合成分解");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_detach));
        Pictures.pick(activity, bad);
        AppRoute.waitFor(() -> activity.getString(R.string.error).equals(AppRoute.snackbar(activity)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits until the AsyncTasks queued so far have run. */
    private static void awaitTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs jobs one after another, so the countdown runs only after every
        // AsyncTask queued before it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        AppRoute.waitFor(() -> true);
    }

    /**
     * Supplies GifDecoder with a fresh bitmap for each frame; release keeps nothing, so no bitmap
     * is reused between frames.
     */
    static class Frames implements GifDecoder.BitmapProvider {
        public Bitmap obtain(int w, int h, Bitmap.Config config) {
            return Bitmap.createBitmap(w, h, config);
        }

        public void release(Bitmap bitmap) {
        }
    }
}
