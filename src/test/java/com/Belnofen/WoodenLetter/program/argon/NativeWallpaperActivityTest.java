/*
 * Drives the wallpaper screen under Robolectric with native graphics, so bitmaps and their palette
 * colours are really computed. The first test sets the header height with the seek bar. It then
 * picks a one-colour picture and checks two things: the crop request keeps the header's on-screen
 * shape, and the wallpaper background takes the picture's colour. The second test sets the
 * background from the colour wheel dialog and checks that the two shadow options switch each other
 * off. Each test begins after Pictures.freshFileProvider() runs in setUp.
 */
package com.Belnofen.WoodenLetter.program.argon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.flask.colorpicker.ColorPickerView;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeWallpaperActivityTest {

    @Before
    public void setUp() {
        Pictures.freshFileProvider();
    }

    @Test
    public void headerIsCroppedAtChosenHeightAndColoursBackgroundFromItsPalette() throws Exception {
        NativeWallpaperActivity activity = AppRoute.open("原生氢壁纸");
        View heightBar = activity.findViewById(R.id.main_img_height_modify_bar);
        // The height bar is a toggled panel: the item shows it and the close icon hides it, and
        // the progress of 150 set in between becomes the header's height.
        activity.findViewById(R.id.main_img_height_item_lly).performClick();
        assertEquals(View.VISIBLE, heightBar.getVisibility());
        ((DiscreteSeekBar) activity.findViewById(R.id.seek_bar)).setProgress(150);
        activity.findViewById(R.id.close_img_height_modify_bar_ivw).performClick();
        assertEquals(View.GONE, heightBar.getVisibility());

        ImageView header = activity.findViewById(R.id.header_ivw);
        // The new height only shows after layout, so it is polled until it equals the seek bar's
        // 150.
        AppRoute.waitFor(() -> header.getHeight() == 150);
        header.performClick();
        Pictures.pick(activity, Pictures.png("orange.png", 300, 300, (x, y) -> 0xFFF88000));
        Intent crop = ArgonWallpaperActivityTest.crop(activity, 6709);
        // The crop is asked for at the header's own shape: aspect x is the header's width in
        // pixels and aspect y the 150 set above, so the 300 by 300 picture is cut to fit that box.
        assertEquals(header.getWidth(), crop.getIntExtra("aspect_x", 0));
        assertEquals(150, crop.getIntExtra("aspect_y", 0));
        View wallpaper = activity.findViewById(R.id.wallpaper);
        // Every pixel of the picture is the same orange, so whatever swatch the palette yields is
        // that colour, and the background must become exactly 0xFFF88000.
        AppRoute.waitFor(() -> ((ColorDrawable) wallpaper.getBackground()).getColor() == 0xFFF88000);
        assertTrue(header.getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.findViewById(R.id.light_shadow_vw).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void colourWheelSetsBackgroundAndShadowsExcludeEachOther() {
        NativeWallpaperActivity activity = AppRoute.open("原生氢壁纸");
        activity.findViewById(R.id.bg_color_item_lly).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) ((ViewGroup) colours.findViewById(R.id.custom)).getChildAt(0)).setColor(Color.GREEN, false);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The background is read only once the dialog has closed.
        AppRoute.waitFor(() -> !colours.isShowing());
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.wallpaper).getBackground()).getColor());

        View light = activity.findViewById(R.id.light_shadow_vw), dark = activity.findViewById(R.id.shadow_vw);
        // Only one shadow shows at a time: choosing either one makes it visible and hides the
        // other.
        activity.findViewById(R.id.shadow_item_lly).performClick();
        assertEquals(View.VISIBLE, dark.getVisibility());
        assertEquals(View.GONE, light.getVisibility());
        activity.findViewById(R.id.light_shadow_item_lly).performClick();
        assertEquals(View.VISIBLE, light.getVisibility());
        assertEquals(View.GONE, dark.getVisibility());
    }
}
