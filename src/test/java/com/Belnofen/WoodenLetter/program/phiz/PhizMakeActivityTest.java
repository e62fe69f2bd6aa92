/*
 * Exercises the meme editor, opened directly by an intent that carries a request code and the path
 * of a 200×200 white picture. The caption is styled through the text field, the size seek bar, the
 * colour picker dialog and the style spinner's popup, then dragged with touch events. It is then
 * saved or shared through the popup menu. Native graphics mode lets the test read real pixels from
 * the saved picture and check that the caption was drawn where it was dragged.
 */
package com.Belnofen.WoodenLetter.program.phiz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.flask.colorpicker.ColorPickerView;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhizMakeActivityTest {

    @Test
    public void captionIsStyledDraggedAndSavedOnThePicture() throws Exception {
        PhizMakeActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.phizInputEdtTxt)).setText("Hi");
        TextView caption = activity.findViewById(R.id.phizImageDescriptionTvw);
        assertEquals("Hi", caption.getText().toString());
        ((DiscreteSeekBar) activity.findViewById(R.id.phizTextSizeBleSkr)).setProgress(30);
        // The progress is taken as sp, so the text size in pixels is 30 × scaledDensity; at a
        // scaledDensity of 3 that is 90 px.
        assertEquals(30 * activity.getResources().getDisplayMetrics().scaledDensity, caption.getTextSize(), 0.01f);
        activity.findViewById(R.id.phizChoiceTextColorTvw).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) ((ViewGroup) colours.findViewById(R.id.custom)).getChildAt(0)).setColor(Color.RED, false);
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !colours.isShowing());
        assertEquals(Color.RED, caption.getCurrentTextColor());
        // The spinner's dropdown is reached through its private "popup" field, so items can be
        // clicked without a real touch.
        ListPopupWindow styles = ReflectionHelpers.getField(activity.findViewById(R.id.phizTextStyleSpr), "popup");
        styles.show();
        styles.performItemClick(4);
        assertTrue((caption.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        styles.show();
        styles.performItemClick(1);
        assertTrue(caption.getTypeface().isBold());
        // Choosing bold after strike-through clears the strike flag, so each style choice replaces
        // the one before it.
        assertEquals(0, caption.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        int left = caption.getLeft(), top = caption.getTop();
        // Down at (10, 10) and move to (30, −50) is a drag of +20 px across and −60 px down, and
        // the margins shift by exactly that.
        AppRoute.touch(caption, MotionEvent.ACTION_DOWN, 10, 10);
        AppRoute.touch(caption, MotionEvent.ACTION_MOVE, 30, -50);
        AppRoute.touch(caption, MotionEvent.ACTION_UP, 30, -50);
        AppRoute.waitFor(() -> true);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) caption.getLayoutParams();
        assertEquals(left + 20, place.leftMargin);
        assertEquals(top - 60, place.topMargin);

        File dir = FileHelper.getOrCreateDir("表情包");
        popupItem(activity, 0);
        // Waits until the folder holds one file and the snackbar names it.
        AppRoute.waitFor(() -> dir.list().length == 1 && AppRoute.snackbarShows(activity, dir.list()[0]));
        Bitmap meme = FileHelper.readBitmap(dir.listFiles()[0]);
        int red = 0;
        // Every red pixel must fall inside the caption's moved bounds, and at least one must
        // exist, so the caption is drawn at its dragged place in the saved picture.
        for (int x = 0; x < meme.getWidth(); x++)
            for (int y = 0; y < meme.getHeight(); y++)
                if (meme.getPixel(x, y) == Color.RED) {
                    red++;
                    assertTrue(x >= caption.getLeft() && x < caption.getRight() && y >= caption.getTop() && y < caption.getBottom());
                }
        assertTrue(red > 0);
    }

    @Test
    public void sharesToWeChatOnlyWhenInstalledAndToOtherAppsThroughShareSheet() throws Exception {
        PhizMakeActivity activity = open(0);
        // Item 112 shares to one messaging package. Until that package is installed, the item only
        // shows a not-installed toast.
        popupItem(activity, 112);
        AppRoute.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.not_install_app), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package makes the same item start a send intent aimed at that app's own
        // image-share component.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        popupItem(activity, 112);
        AppRoute.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        // The stream URI must carry read permission and open through the content resolver with at
        // least one byte, so the receiving app can read the picture.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(in.read() >= 0);
        }

        // Item 113 shows an ActionDialog instead of starting an activity right away.
        popupItem(activity, 113);
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startedForResultReturnsThePicturesPath() throws Exception {
        // A non-zero request code makes the fab finish with the saved picture's path instead of
        // only saving it.
        PhizMakeActivity activity = open(12);
        activity.findViewById(R.id.fab).performClick();
        AppRoute.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap meme = FileHelper.readBitmap(new File(shadowOf(activity).getResultIntent().getStringExtra("imgPath")));
        // Pixel (2, 2) keeps the source picture's white, because no caption was drawn there.
        assertEquals(Color.WHITE, meme.getPixel(2, 2));
    }

    /** The editor as the meme grid opens it for one picture. */
    private static PhizMakeActivity open(int requestCode) throws Exception {
        File picture = Pictures.png("face.png", 200, 200, (x, y) -> Color.WHITE);
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), PhizMakeActivity.class)
                .putExtra("requestCode", requestCode).putExtra("imgPath", picture.getPath());
        PhizMakeActivity activity = Robolectric.buildActivity(PhizMakeActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.phizMakeIvw);
        // Waits for the image to be loaded and laid out, so positions read later in the tests are
        // real.
        AppRoute.waitFor(() -> image.getDrawable() != null && image.getWidth() > 0);
        return activity;
    }

    /** Taps the menu button and the popup menu's item of that id; 0 is save, the first item. */
    private static void popupItem(PhizMakeActivity activity, int id) {
        activity.findViewById(R.id.phizMakeMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first item is taken by position, since id 0 is not looked up; every other item is
        // found by its menu id.
        MenuItem item = id == 0 ? popup.getMenu().getItem(0) : popup.getMenu().findItem(id);
        // The click listener is called directly through the shadow, without showing the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }
}
