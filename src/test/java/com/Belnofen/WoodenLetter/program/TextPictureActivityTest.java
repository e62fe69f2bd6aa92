/*
 * Tests the picture-to-text tool, which redraws a chosen picture as characters. pickPicture builds
 * a 120×80 PNG that is red above row 40 and blue below it, opens the tool and picks the picture.
 * It waits until the generate button becomes visible. The tests then generate with the text "MW"
 * and save, using shows to check that each half of the result has pixels of its own colour and
 * none of the other. They also check that generating twice leaves a drawable preview, and that
 * empty text or a zero text size is refused with snackbars.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.AppRoute;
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
public class TextPictureActivityTest {
    /** Opens the tool and picks a picture red in its top 40 rows and blue in the 40 below. */
    private static TextPictureActivity pickPicture() throws Exception {
        // The split at row 40 matches the text size of 40 set in the first test, so rows 0..39 and
        // 40..79 each hold a single colour.
        File picture = Pictures.png("halves.png", 120, 80, (x, y) -> y < 40 ? Color.RED : Color.BLUE);
        TextPictureActivity activity = AppRoute.open("图片文字化");
        activity.findViewById(R.id.chooseMyBtn).performClick();
        Pictures.pick(activity, picture);
        // The preview button becomes visible only after the picked picture is loaded, so its
        // visibility is the signal that the picture is in place.
        AppRoute.waitFor(() -> activity.findViewById(R.id.preMyBtn).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Whether some pixel in rows top..bottom is mostly of the colour's channel and not the other. */
    private static boolean shows(Bitmap image, int top, int bottom, boolean red) {
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getPixel(x, y);
                // A pixel counts only when the wanted channel is above 128 and the other is below
                // 64. For example, pure red (255,0,0) passes for red and fails for blue, while
                // (128,0,128) passes for neither, since 128 is not above 128.
                if ((red ? Color.red(c) : Color.blue(c)) > 128 && (red ? Color.blue(c) : Color.red(c)) < 64)
                    return true;
            }
        return false;
    }

    @Test
    public void generateDrawsEachCellsCharacterInItsColourAndSavesIt() throws Exception {
        TextPictureActivity activity = pickPicture();
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("MW");
        ((DiscreteSeekBar) activity.findViewById(R.id.textSizeSeekBar)).setProgress(40);
        ImageView preview = activity.findViewById(R.id.preIvw);
        Drawable source = preview.getDrawable();
        activity.findViewById(R.id.preMyBtn).performClick();
        // Generation replaces the preview's drawable asynchronously, so a reference different from
        // the earlier one marks that it finished.
        AppRoute.waitFor(() -> preview.getDrawable() != source);
        activity.findViewById(R.id.save_btn).performClick();
        // The saved_in string formatted with an empty path gives the prefix shared by every save
        // message, so startsWith matches whatever file name was chosen.
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null
                && AppRoute.snackbar(activity).startsWith(activity.getString(R.string.saved_in, "")));

        Bitmap image = BitmapFactory.decodeStream(new FileInputStream(Pictures.saved("textImage", "textImage_")));
        assertEquals(120, image.getWidth());
        // Each row of cells shows its own colour, inside the cell.
        assertTrue(shows(image, 0, 40, true));
        assertTrue(shows(image, 40, 80, false));
        // These negative checks catch colour crossing the row boundary, for example a blue
        // character drawn in the red half.
        assertTrue(!shows(image, 0, 40, false) && !shows(image, 40, 80, true));

        preview.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void generatingAgainKeepsThePreviewDrawable() throws Exception {
        TextPictureActivity activity = pickPicture();
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("MW");
        ImageView preview = activity.findViewById(R.id.preIvw);
        Drawable source = preview.getDrawable();
        activity.findViewById(R.id.preMyBtn).performClick();
        AppRoute.waitFor(() -> preview.getDrawable() != source);
        // The second generate runs straight after the first. Drawing the preview onto a fresh
        // 120×80 canvas afterwards throws if the drawable left in it cannot be drawn; the test has
        // no other assertion.
        activity.findViewById(R.id.preMyBtn).performClick();
        preview.draw(new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void generateNeedsTextAndACellSize() throws Exception {
        TextPictureActivity activity = pickPicture();
        // No text has been entered yet, so the first generate must be refused; the text-size check
        // is reached only once text is given.
        activity.findViewById(R.id.preMyBtn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.please_input_text), AppRoute.snackbar(activity));

        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("MW");
        ((DiscreteSeekBar) activity.findViewById(R.id.textSizeSeekBar)).setProgress(0);
        activity.findViewById(R.id.preMyBtn).performClick();
        // The wait compares the text exactly, because the earlier text prompt may still be on
        // screen when the zero-size message is due.
        AppRoute.waitFor(() -> activity.getString(R.string.text_size_cannot_br_zero).equals(AppRoute.snackbar(activity)));
    }
}
