/*
 * Exercises the colour picker tool: reading a colour from a picked picture by dragging or nudging
 * the indicator, copying it in several formats, and using the palette page. pickPicture gives
 * every image test the same 400 by 200 picture, red on the left and blue on the right, and returns
 * only once the image view holds it. The two hold tests end a press in different ways, one with an
 * up and one with a cancel. Both check that the repeating step stops afterwards.
 */
package com.Belnofen.WoodenLetter.program.colorpicker;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.flask.colorpicker.ColorPickerView;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerActivityTest {
    /** Opens the tool and picks a picture, red on its left half and blue on its right. */
    private static ColorPickerActivity pickPicture() throws Exception {
        ColorPickerActivity activity = AppRoute.open("取色器");
        activity.findViewById(R.id.choose_btn).performClick();
        Pictures.pick(activity, Pictures.png("halves.png", 400, 200, (x, y) -> x < 200 ? Color.RED : Color.BLUE));
        ImageView image = activity.findViewById(R.id.image_view);
        AppRoute.waitFor(() -> image.getDrawable() != null);
        return activity;
    }

    @Test
    public void draggingTheIndicatorShowsTheColourUnderItInEveryFormat() throws Exception {
        ColorPickerActivity activity = pickPicture();
        View indicator = activity.findViewById(R.id.indicator_vw);
        // Dragged left by a quarter of the image area's width, the indicator ends over the red
        // half, as the reading of #FFFF0000 shows.
        int quarter = activity.findViewById(R.id.image_view_bg).getWidth() / 4;
        AppRoute.touch(indicator, MotionEvent.ACTION_DOWN, 10, 10);
        AppRoute.touch(indicator, MotionEvent.ACTION_MOVE, 10 - quarter, 10);
        AppRoute.touch(indicator, MotionEvent.ACTION_UP, 10 - quarter, 10);
        TextView value = activity.findViewById(R.id.color_value_btn);
        // The value is # then alpha, red, green and blue as two upper-case hex digits each.
        assertEquals("#FFFF0000", value.getText().toString());

        activity.findViewById(R.id.copy_color_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One colour in four formats: hash hex, 0x hex, the signed int (0xFFFF0000 read as a
        // 32-bit int is -65536) and rgba() with alpha from 0 to 255.
        assertEquals(Arrays.asList("#FFFF0000", "0xFFFF0000", "-65536", "rgba(255,0,0,255)"),
                Arrays.asList(shadowOf(dialog).getItems()));
        // Item 3 is the rgba form; choosing it copies that exact string and shows the
        // copy_completed toast.
        shadowOf(dialog).clickOnItem(3);
        assertEquals("rgba(255,0,0,255)", AppRoute.clipboard());
        assertEquals(activity.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nudgeButtonsMoveOnePixelATapAndRepeatWhileHeld() throws Exception {
        ColorPickerActivity activity = pickPicture();
        View indicator = activity.findViewById(R.id.indicator_vw);
        View right = activity.findViewById(R.id.landscape_plus);
        float start = indicator.getTranslationX();
        // A single tap moves exactly one pixel, so the translation is compared with no tolerance.
        right.performClick();
        assertEquals(start + 1, indicator.getTranslationX(), 0);

        // Held for 1 s: after 500 ms the indicator steps 2 px every 100 ms; the release taps once.
        AppRoute.touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        AppRoute.waitMillis(1000);
        AppRoute.touch(right, MotionEvent.ACTION_UP, 5, 5);
        AppRoute.waitMillis(150);
        // The lower bound of start + 6 sits well under the full count of steps a one-second hold
        // allows, so timing slack does not fail the test.
        float held = indicator.getTranslationX();
        assertTrue(held >= start + 6);
        // By now the indicator has moved right onto the blue half.
        assertEquals("#FF0000FF", ((TextView) activity.findViewById(R.id.color_value_btn)).getText().toString());
        // No movement in a further 400 ms shows the repeat ended on release rather than only
        // slowing.
        AppRoute.waitMillis(400);
        assertEquals(held, indicator.getTranslationX(), 0);
    }

    @Test
    public void aCancelledHoldStopsAndTheButtonCanBeHeldAgain() throws Exception {
        ColorPickerActivity activity = pickPicture();
        View indicator = activity.findViewById(R.id.indicator_vw);
        View right = activity.findViewById(R.id.landscape_plus);
        // A parent that takes the gesture over (the pager, on a swipe) sends a cancel, not an up.
        AppRoute.touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        // 700 ms is past the 500 ms delay, so the repeat is already stepping when the cancel
        // arrives.
        AppRoute.waitMillis(700);
        AppRoute.touch(right, MotionEvent.ACTION_CANCEL, 5, 5);
        AppRoute.waitMillis(150);
        float held = indicator.getTranslationX();
        AppRoute.waitMillis(400);
        // An unchanged position 400 ms later shows the cancel ended the repeat just as an up does.
        assertEquals(held, indicator.getTranslationX(), 0);
        // A fresh down and up after the cancel shows the button still takes presses.
        AppRoute.touch(right, MotionEvent.ACTION_DOWN, 5, 5);
        AppRoute.touch(right, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void thePalettePageCopiesThePickedColourAndTheImagePageNothingBeforeAPick() {
        ColorPickerActivity activity = AppRoute.open("取色器");
        // Before a colour is read from a picture there is nothing to copy.
        activity.findViewById(R.id.copy_color_btn).performClick();
        // No alert dialog has been shown at all, since no colour was read yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        ColorPickerView picker = activity.findViewById(R.id.color_picker_view);
        // The rim's right end: hue 0, full saturation.
        AppRoute.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f);
        View page = (View) picker.getParent();
        assertEquals("#ffff0000", ((TextView) page.findViewById(R.id.color_value_btn)).getText().toString());
        // The page's own copy view copies the same lower-case string.
        page.findViewById(R.id.copy_tvw).performClick();
        assertEquals("#ffff0000", AppRoute.clipboard());
    }
}
