/*
 * Checks the hidden-picture tool. Two pictures are picked, and the generated one is saved under
 * hidepic. It must look like the first picture over white and like the second over black. over()
 * works out what a pixel looks like once its alpha blends it with such a background, with the red
 * channel standing for the grey. The second test picks only one picture and expects the snackbar
 * asking for two.
 */
package com.Belnofen.WoodenLetter.program.hidepic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HidePictureActivityTest {
    /** The grey the pixel shows over a white or a black background. */
    private static int over(int pixel, int background) {
        // Example: red 0 at alpha 128 over white gives (0·128 + 255·127) / 255 = 127, while over
        // black it gives 0.
        int alpha = Color.alpha(pixel);
        return (Color.red(pixel) * alpha + background * (255 - alpha)) / 255;
    }

    @Test
    public void generateSavesAPictureShowingTheFirstOnWhiteAndTheSecondOnBlack() throws Exception {
        // First: dark left half; second: dark top half, at another size.
        File first = Pictures.png("first.png", 40, 40, (x, y) -> x < 20 ? Color.BLACK : Color.WHITE);
        // The second picture has twice the size of the first, and the result is checked at the
        // first's width of 40, where the dark top half is tested at y 10 against y 30.
        File second = Pictures.png("second.png", 80, 80, (x, y) -> y < 40 ? Color.BLACK : Color.WHITE);
        HidePictureActivity activity = AppRoute.open("隐藏图");
        activity.findViewById(R.id.first_ivw).performClick();
        Pictures.pick(activity, first);
        activity.findViewById(R.id.second_ivw).performClick();
        Pictures.pick(activity, second);
        activity.findViewById(R.id.generate_btn).performClick();
        // Saving ends with a snackbar, so any snackbar text is waited for before the file is
        // looked up.
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);

        // The file is found under the hidepic folder by its hidepic_ name prefix; the snackbar
        // names its path with the external storage prefix removed.
        File file = Pictures.saved("hidepic", "hidepic_");
        assertEquals(activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(file.getPath())),
                AppRoute.snackbar(activity));
        Bitmap result = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(40, result.getWidth());
        // On white the left is darker than the right; on black the top is darker than the bottom.
        assertTrue(over(result.getPixel(10, 30), 255) + 100 < over(result.getPixel(30, 30), 255));
        // Both pixels lie at x 10, so over black only the second picture's top and bottom split
        // tells them apart.
        assertTrue(over(result.getPixel(10, 10), 0) + 100 < over(result.getPixel(10, 30), 0));
    }

    @Test
    public void generateNeedsBothPictures() throws Exception {
        HidePictureActivity activity = AppRoute.open("隐藏图");
        activity.findViewById(R.id.first_ivw).performClick();
        Pictures.pick(activity, Pictures.png("first.png", 40, 40, (x, y) -> Color.GRAY));
        activity.findViewById(R.id.generate_btn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.hidepic_choose_two), AppRoute.snackbar(activity));
    }
}
