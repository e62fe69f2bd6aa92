/*
 * Checks the text-to-image tool. After text is entered and the seek bar is set to 600, generating
 * must save a PNG and announce its shortened path in a snackbar. The image must be 700 pixels
 * wide, white at its corner margin, and hold some dark pixels where the text is drawn; the
 * snackbar's action then opens a dialog. Generating with empty text shows a prompt instead. Native
 * graphics mode makes the saved bitmap hold real rasterised pixels.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextImageActivityTest {
    @Test
    public void generateSavesTheTextAsAPngAndOffersToShareIt() throws Exception {
        TextImageActivity activity = AppRoute.open("文字转图");
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("木函 text");
        ((DiscreteSeekBar) activity.findViewById(R.id.seek_bar)).setProgress(600);
        activity.findViewById(R.id.generateMyBtn).performClick();
        // Generation finishes asynchronously, so the test polls for a snackbar before looking for
        // the saved file.
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);

        File file = Pictures.saved("textImage", "image_");
        // The expected message is the saved_in string filled with the file path after
        // FileHelper.removeExternalPrefix, so the path must match exactly.
        assertEquals(activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(file.getPath())),
                AppRoute.snackbar(activity));
        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(700, image.getWidth());
        assertEquals(Color.WHITE, image.getPixel(10, 10));
        boolean dark = false;
        // The scan covers x 50..649 and y from 50 to height-50, and stops at the first pixel whose
        // red channel is below 64; a white-only image never sets dark.
        for (int x = 50; x < 650 && !dark; x++)
            for (int y = 50; y < image.getHeight() - 50 && !dark; y++)
                dark = Color.red(image.getPixel(x, y)) < 64;
        assertTrue("no text drawn", dark);

        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void generateRejectsEmptyText() {
        TextImageActivity activity = AppRoute.open("文字转图");
        activity.findViewById(R.id.generateMyBtn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.please_input_text_in), AppRoute.snackbar(activity));
    }
}
