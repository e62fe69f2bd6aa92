/*
 * Tests the wallpaper editor. The background and header images pass through a crop step answered
 * by crop(), which reads the source the activity sent, cuts out its centre at the requested aspect
 * and returns it as CropImageActivity would. The background must arrive blurred and turn sharp
 * once the strength bar is touched at its left edge. The header settings dialog resizes, moves and
 * rounds the header and feeds its size into the next crop, and shadow toggles hide views. The
 * popup menu saves the wallpaper, shares it and sets it as the system wallpaper.
 */
package com.Belnofen.WoodenLetter.program.argon;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.song.woodbox.R;
import com.soundcloud.android.crop.CropImageActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArgonWallpaperActivityTest {

    @Before
    public void setUp() {
        Pictures.freshFileProvider();
    }

    @Test
    public void backgroundIsCroppedToScreenAndBlurredAtChosenStrength() throws Exception {
        ArgonWallpaperActivity activity = AppRoute.open("氢壁纸");
        ImageView bg = activity.findViewById(R.id.bg_ivw);
        bg.performClick();
        Pictures.pick(activity, Pictures.png("bg.png", 400, 400, (x, y) -> x < 200 ? Color.BLACK : Color.WHITE));
        // Request code 2 is the background crop and 3 the header crop.
        Intent crop = crop(activity, 2);
        View screen = bg.getRootView();
        // Both ratios are scaled by 100 with integer division before comparing. For example, a
        // 480×800 screen gives 60 and a 3:5 aspect also gives 60, so the crop must match the
        // screen's shape to the percent.
        assertEquals(screen.getWidth() * 100 / screen.getHeight(), crop.getIntExtra("aspect_x", 0) * 100 / crop.getIntExtra("aspect_y", 1));
        AppRoute.waitFor(() -> bg.getDrawable() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // The cut keeps the source's centre, so its middle still splits black from white. The
        // sample two pixels left of the middle lies on the black side, where a blur gives a blend
        // and a sharp image stays black.
        int grey = blurred.getPixel(blurred.getWidth() / 2 - 2, blurred.getHeight() / 2);
        assertNotEquals(Color.BLACK, grey);
        assertNotEquals(Color.WHITE, grey);

        activity.findViewById(R.id.argon_blur_item_lly).performClick();
        DiscreteSeekBar strength = AppRoute.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                DiscreteSeekBar.class, v -> true);
        assertEquals(50, strength.getProgress());
        // A press and release at x=0 moves the bar to its lowest value and ends the drag; the
        // background is then rebuilt and the sample pixel turns fully black.
        AppRoute.touch(strength, MotionEvent.ACTION_DOWN, 0, 1);
        AppRoute.touch(strength, MotionEvent.ACTION_UP, 0, 1);
        AppRoute.waitFor(() -> ((BitmapDrawable) bg.getDrawable()).getBitmap() != blurred);
        Bitmap sharp = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, sharp.getPixel(sharp.getWidth() / 2 - 2, sharp.getHeight() / 2));
    }

    @Test
    public void headerIsCroppedToItsShapeWithRoundedCornersAndItsSettingsAndShadowsApply() throws Exception {
        ArgonWallpaperActivity activity = AppRoute.open("氢壁纸");
        RoundedImageView header = activity.findViewById(R.id.header_ivw);
        header.performClick();
        Pictures.pick(activity, Pictures.png("head.png", 300, 300, (x, y) -> Color.BLUE));
        Intent crop = crop(activity, 3);
        // The header crop asks for the header's own width and height as the aspect, so the cut
        // image fits it exactly.
        assertEquals(header.getWidth(), crop.getIntExtra("aspect_x", 0));
        assertEquals(header.getHeight(), crop.getIntExtra("aspect_y", 0));
        AppRoute.waitFor(() -> !(header.getDrawable() instanceof ColorDrawable));
        float density = activity.getResources().getDisplayMetrics().density;
        // The default corner radius is 4dp, compared in pixels with a tolerance of 0.5.
        assertEquals(4 * density, header.getCornerRadius(), 0.5f);

        activity.findViewById(R.id.argon_main_img_item_lly).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        View group = activity.findViewById(R.id.header_img_group);
        DiscreteSeekBar height = settings.findViewById(R.id.height_seek_bar);
        // The seek bars change the header live: height 200 and width 250 set the sizes, pos 40
        // becomes the group's top padding, and round angle 10 becomes a 10dp radius.
        height.setProgress(200);
        ((DiscreteSeekBar) settings.findViewById(R.id.width_seek_bar)).setProgress(250);
        ((DiscreteSeekBar) settings.findViewById(R.id.pos_seek_bar)).setProgress(40);
        ((DiscreteSeekBar) settings.findViewById(R.id.round_angle_seek_bar)).setProgress(10);
        AppRoute.waitFor(() -> header.getHeight() == 200);
        assertEquals(250, group.getWidth());
        assertEquals(40, group.getPaddingTop());
        assertEquals(10 * density, header.getCornerRadius(), 0.5f);
        AppRoute.touch(height, MotionEvent.ACTION_UP, 0, 1);
        ((ActionDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Releasing the height bar brings up an ActionDialog whose positive button starts a new
        // header crop, whose aspect_y now carries the new height of 200.
        assertEquals(200, crop(activity, 3).getIntExtra("aspect_y", 0));
        settings.findViewById(R.id.show_img_main_checked_tvw).performClick();
        assertEquals(View.GONE, group.getVisibility());

        activity.findViewById(R.id.argon_shadow_item_lly).performClick();
        View shadows = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Predicate<CheckedTextView> statusBar = v -> v.getText().toString().equals(activity.getString(R.string.statusbar_shadow));
        // The shadow dialog's options may appear only after it shows, so the test polls for the
        // status-bar option. Clicking it hides only the status-bar shadow and leaves the header's
        // top shadow visible.
        AppRoute.waitFor(() -> AppRoute.find(shadows, CheckedTextView.class, statusBar) != null);
        AppRoute.find(shadows, CheckedTextView.class, statusBar).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.status_bar_shadow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_top_shadow_ivw).getVisibility());
    }

    @Test
    public void wallpaperIsSavedSharedAndSetAsWallpaper() throws Exception {
        ArgonWallpaperActivity activity = AppRoute.open("氢壁纸");
        View wallpaper = activity.findViewById(R.id.wallpaper);
        File dir = FileHelper.getPictureDir("argon");
        menuItem(activity, R.string.save);
        // Saving writes one file into the argon picture directory and shows a snackbar naming it;
        // the wait needs both.
        AppRoute.waitFor(() -> dir.list().length == 1 && AppRoute.snackbarShows(activity, dir.list()[0]));
        Bitmap picture = FileHelper.readBitmap(dir.listFiles()[0]);
        assertEquals(wallpaper.getWidth(), picture.getWidth());
        // The pixel near the bottom-left corner, at (1, height-2), must be 0xFF9E9E9E in the saved
        // file and again in the bitmap set through WallpaperManager.
        assertEquals(0xFF9E9E9E, picture.getPixel(1, picture.getHeight() - 2));

        menuItem(activity, R.string.share);
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        menuItem(activity, R.string.set_as_wallpaper);
        AppRoute.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.setting_ok), ShadowToast.getTextOfLatestToast());
        Bitmap set = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(0xFF9E9E9E, set.getPixel(1, set.getHeight() - 2));
    }

    /** Taps the more button and its popup menu's item with that title. */
    static void menuItem(Activity activity, int title) {
        View more = activity.findViewById(R.id.more_ivw);
        more.performClick();
        // The popup menu is not reachable through the view tree, so it is read by reflection from
        // the click listener's popupMenu field. Every item whose title matches is run with
        // performItemAction.
        PopupMenu popup = ReflectionHelpers.getField(shadowOf(more).getOnClickListener(), "popupMenu");
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().equals(activity.getString(title)))
                ((MenuBuilder) popup.getMenu()).performItemAction(item, 0);
        }
    }

    /**
     * Answers the crop screen the activity started under that request code as android-crop's
     * CropImageActivity does: the source cut to the asked aspect, written to the output Uri.
     */
    static Intent crop(Activity activity, int requestCode) throws Exception {
        // Takes the next activity started for a result and checks both its request code and that
        // it targets CropImageActivity.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        Intent started = next.intent;
        assertEquals(CropImageActivity.class.getName(), started.getComponent().getClassName());
        ContentResolver resolver = activity.getContentResolver();
        Bitmap source;
        try (InputStream in = resolver.openInputStream(started.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        // Missing aspect extras default to 1. For example, a 400×400 source with aspect 480:800
        // gives w=400 and h=666, which exceeds 400, so h=400 and w=240.
        int ax = started.getIntExtra("aspect_x", 1), ay = started.getIntExtra("aspect_y", 1);
        int w = source.getWidth(), h = w * ay / ax;
        if (h > source.getHeight()) {
            h = source.getHeight();
            w = h * ax / ay;
        }
        // The cut is centred: for the 240×400 example it starts at x=80, y=0.
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = resolver.openOutputStream(output)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the output Uri as its MediaStore.EXTRA_OUTPUT extra; the cropped PNG
        // has already been written to that Uri.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        return started;
    }
}
