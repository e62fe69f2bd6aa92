/*
 * Draws the ruler view into a bitmap at xxhdpi and checks that its marks fall at millimetre
 * spacing, worked out from the display's horizontal dpi: millimetre marks are short and centimetre
 * marks are long.
 */
package com.Belnofen.WoodenLetter.program.ruler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.Belnofen.WoodenLetter.AppRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+xxhdpi")
public class RulerActivityTest {
    @Test
    public void centimetreMarksStandAtTheDisplaysDensity() {
        RulerActivity activity = AppRoute.open("尺子");
        View ruler = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        // Pixels per millimetre is xdpi / 25.4; at an xdpi of 480 that is about 18.9 px. Keeping
        // it above 10 keeps neighbouring marks apart when pixels are sampled.
        float pxPerMm = activity.getResources().getDisplayMetrics().xdpi / 25.4f;
        assertTrue(pxPerMm > 10);
        // At 5.5 mm down only the centimetre marks reach: 1 cm and 2 cm in, nothing between.
        int y = Math.round(5.5f * pxPerMm);
        // From 10 to 20 mm, only the 10 and 20 mm columns may be non-white at the 5.5 mm row.
        for (int mm = 10; mm <= 20; mm++)
            assertEquals("mark at " + mm + " mm", mm % 10 == 0,
                    bitmap.getPixel(Math.round(mm * pxPerMm), y) != Color.WHITE);
        // A millimetre mark ends at 3 mm.
        assertTrue(bitmap.getPixel(Math.round(11 * pxPerMm), Math.round(2 * pxPerMm)) != Color.WHITE);
        // At 4 mm down, the 11 mm column is white, past the end of the short mark.
        assertEquals(Color.WHITE, bitmap.getPixel(Math.round(11 * pxPerMm), Math.round(4 * pxPerMm)));
    }
}
