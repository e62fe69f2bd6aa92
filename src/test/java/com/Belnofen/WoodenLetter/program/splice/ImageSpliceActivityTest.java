/*
 * Tests image splicing. Pictures are picked, reordered by a drag and joined through a settings
 * dialog in three modes: side by side, one above another, and a line mode that adds only bottom
 * rows from later pictures. Each join is read back from the new file in the splice folder that the
 * snackbar names. Colours and sizes are chosen so that pixel positions show which picture landed
 * where.
 */
package com.Belnofen.WoodenLetter.program.splice;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSpliceActivityTest {
    @Test
    public void joinsPickedImagesSideBySideThenOneAboveAnother() throws Exception {
        ImageSpliceActivity activity = AppRoute.open("图片拼接");
        activity.findViewById(R.id.fab).performClick();
        // Red is 30×20 and green is 20×10.
        Pictures.pick(activity, Pictures.png("r.png", 30, 20, (x, y) -> Color.RED),
                Pictures.png("g.png", 20, 10, (x, y) -> Color.GREEN));
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        AppRoute.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // The drag callback is read from the grid's first item decoration, which is the touch
        // helper.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(grid.getItemDecorationAt(0), "mCallback");
        // Moving item 1 onto 0 puts green first.
        drag.onMove(grid, grid.findViewHolderForAdapterPosition(1), grid.findViewHolderForAdapterPosition(0));

        activity.findViewById(R.id.fab).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        Bitmap horizontal = splice(activity, settings);
        // Side by side, the widths add (20 + 30 = 50) and the height is the taller picture's 20;
        // green fills x 0–19 and red fills x 20–49.
        assertEquals(50, horizontal.getWidth());
        assertEquals(20, horizontal.getHeight());
        assertEquals(Color.GREEN, horizontal.getPixel(5, 5));
        assertEquals(Color.RED, horizontal.getPixel(25, 15));
        // the closed progress dialog's loading dots stop
        Thread dots = ReflectionHelpers.getField(ShadowDialog.getShownDialogs().stream().map(d -> d.findViewById(R.id.message_tvw))
                .filter(v -> v != null).findFirst().get(), "loadingThread");
        dots.join(2000);
        assertFalse(dots.isAlive());

        activity.findViewById(R.id.fab).performClick();
        // The same settings dialog shows again, keeping its earlier choices until they are
        // changed.
        assertTrue(settings.isShowing());
        settings.findViewById(R.id.vertChip).performClick();
        settings.findViewById(R.id.checkbox).performClick();
        Bitmap vertical = splice(activity, settings);
        assertEquals(30, vertical.getWidth());
        // One above the other, with green on top: the width is the wider 30 and the height is 10 +
        // 20 = 30, so red starts at row 10.
        assertEquals(30, vertical.getHeight());
        assertEquals(Color.RED, vertical.getPixel(25, 15));

        // The snackbar's action opens an ActionDialog.
        activity.findViewById(R.id.snackbar_action).performClick();
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lineModeAddsEachLaterImagesBottomRowsWithBlackBorderTrimmedAndClearEmptiesList() throws Exception {
        ImageSpliceActivity activity = AppRoute.open("图片拼接");
        // a is 40×40 and red inside its border; b is 40×60, white above row 20 and blue below it.
        // Both have a 4-pixel black frame.
        Dialog settings = settingsFor(activity, framed("a.png", 40, 40, 0, Color.RED), framed("b.png", 40, 60, 20, Color.BLUE));
        settings.findViewById(R.id.lineChip).performClick();
        TextView lineSize = settings.findViewById(R.id.line_size_tvw);
        assertEquals(View.VISIBLE, lineSize.getVisibility());
        lineSize.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0)).setValue(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !picker.isShowing());
        settings.findViewById(R.id.rm_box_chk).performClick();
        Bitmap joined = splice(activity, settings);
        // Trimming 4 px from each side gives a width of 40 − 8 = 32. The height is 32 rows of a,
        // plus 26 rows of b: its bottom 30 rows less the 4-row black frame.
        assertEquals(32, joined.getWidth());
        assertEquals(32 + 26, joined.getHeight());
        assertEquals(Color.RED, joined.getPixel(0, 31));
        // Row 32 is b's row 30, which is below its white band, so it is blue.
        assertEquals(Color.BLUE, joined.getPixel(31, 32));
        assertEquals(Color.BLUE, joined.getPixel(0, 57));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !confirm.isShowing());
        // Confirming clear empties the list, shows the hint again and hides the clear item.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.action_clear).isVisible());
    }

    @Test
    public void lineModeTakesALaterPictureShorterThanTheLineWhole() throws Exception {
        ImageSpliceActivity activity = AppRoute.open("图片拼接");
        Dialog settings = settingsFor(activity, Pictures.png("r.png", 30, 20, (x, y) -> Color.RED),
                Pictures.png("g.png", 30, 10, (x, y) -> Color.GREEN));
        settings.findViewById(R.id.lineChip).performClick();
        Bitmap joined = splice(activity, settings);
        // Green is 10 rows, shorter than the line, so all of it is added: 20 + 10 = 30, with green
        // at rows 20–29.
        assertEquals(30, joined.getHeight());
        assertEquals(Color.GREEN, joined.getPixel(5, 25));
    }

    /** A w×h picture framed by 4 black pixels: white above row top, the colour below it. */
    private static File framed(String name, int w, int h, int top, int colour) throws Exception {
        return Pictures.png(name, w, h, (x, y) -> x < 4 || x >= w - 4 || y < 4 || y >= h - 4 ? Color.BLACK
                : y < top ? Color.WHITE : colour);
    }

    /** Picks the pictures and opens the splice settings. */
    private static Dialog settingsFor(ImageSpliceActivity activity, File... pictures) {
        activity.findViewById(R.id.fab).performClick();
        Pictures.pick(activity, pictures);
        activity.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Splices with the settings chosen, and reads the picture the saved snackbar names. */
    private static Bitmap splice(ImageSpliceActivity activity, Dialog settings) {
        // The splice folder keeps files from earlier joins, so the names present before the click
        // pick out the new file.
        File dir = FileHelper.getPictureDir("splice");
        List<String> before = Arrays.asList(dir.list());
        settings.findViewById(R.id.generateBtn).performClick();
        AppRoute.waitFor(() -> dir.list().length > before.size());
        File saved = dir.listFiles((d, name) -> !before.contains(name))[0];
        // Waiting for the snackbar that names the file makes sure the save has finished before the
        // file is read.
        AppRoute.waitFor(() -> AppRoute.snackbarShows(activity, saved.getName()));
        return FileHelper.readBitmap(saved);
    }
}
