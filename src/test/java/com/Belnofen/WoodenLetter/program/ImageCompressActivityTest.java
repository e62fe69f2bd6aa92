/*
 * Checks the image compression screen: a picked picture's original size is shown, saving writes
 * the compressed copy under the compress picture folder, and the compressed size label then
 * matches the saved file. A save with no picture asks for one, and a small picture gets a warning.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressActivityTest {
    @Test
    public void pickedImageIsCompressedShownAndSaved() throws Exception {
        // The fixed seed makes the noise the same on every run, and random pixels keep the source
        // PNG large, since PNG cannot shrink noise.
        Random random = new Random(9);
        // OR-ing 0xFF000000 forces full alpha, so every pixel is opaque.
        File picture = Pictures.png("noise.png", 1000, 800, (x, y) -> random.nextInt() | 0xFF000000);
        ImageCompressActivity activity = AppRoute.open("图片压缩");
        activity.findViewById(R.id.choose_btn).performClick();
        Pictures.pick(activity, picture);
        // No toast confirms a 1000×800 picture is above the size that triggers the small-image
        // warning.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Formatter.formatFileSize(activity, picture.length()),
                ((TextView) activity.findViewById(R.id.src_info_tvw)).getText().toString());
        TextView compressed = activity.findViewById(R.id.compressed_info_tvw);
        assertEquals(View.VISIBLE, compressed.getVisibility());

        activity.findViewById(R.id.save_btn).performClick();
        // The saved file keeps the picked name inside the compress folder.
        File saved = new File(FileHelper.getPictureDir("compress"), "noise.png");
        assertEquals(activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(saved.getPath())),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Formatter.formatFileSize(activity, saved.length()), compressed.getText().toString());
        // The compressed copy must be under a quarter of the noise PNG's size, e.g. below 1 MB for
        // a 4 MB source.
        assertTrue(saved.length() < picture.length() / 4);
    }

    @Test
    public void saveNeedsAPictureAndASmallOneWarns() throws Exception {
        ImageCompressActivity activity = AppRoute.open("图片压缩");
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(activity.getString(R.string.please_choose_image_first), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.choose_btn).performClick();
        // 50×50 is small enough for the warning, unlike the 1000×800 picture above.
        Pictures.pick(activity, Pictures.png("small.png", 50, 50, (x, y) -> Color.GRAY));
        assertEquals(activity.getString(R.string.compress_min_image), ShadowToast.getTextOfLatestToast());
    }
}
