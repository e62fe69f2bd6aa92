/*
 * Checks both directions between pictures and Base64 text. Picking a picture fills the text field,
 * and the floating button then copies that text; pasting text and pressing convert shows a
 * preview, and the button then saves it as a picture. Input that is empty, too large, not a
 * picture or not Base64 is refused with a toast or snackbar. Test pictures are 30×10 with three
 * 10-pixel stripes, so one pixel per stripe shows which image came through.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBase64ActivityTest {
    /**
     * Indexed by x / 10 in the stripe pictures: x 0–9 red, 10–19 green, 20–29 blue.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Decodes with DEFAULT flags, which accept the line breaks that DEFAULT encoding inserts;
     * BitmapFactory returns null for bytes that are not an image.
     */
    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void pickedImageBecomesBase64TextThatIsCopied() throws Exception {
        File picture = Pictures.png("stripes.png", 30, 10, (x, y) -> COLOURS[x / 10]);
        ImageBase64Activity activity = AppRoute.open("图片转文本编码");
        activity.findViewById(R.id.toBase64Btn).performClick();
        Pictures.pick(activity, picture);
        EditText edit = activity.findViewById(R.id.base64EdtTxt);
        AppRoute.waitFor(() -> edit.getText().length() > 0);
        String text = edit.getText().toString();
        Bitmap image = decode(text);
        assertEquals(30, image.getWidth());
        // x = 15 lies in the middle stripe, so green shows the stripes kept their order and width.
        assertEquals(Color.GREEN, image.getPixel(15, 5));

        activity.findViewById(R.id.fab).performClick();
        // The copied text must equal the field's full text, not a shortened form.
        assertEquals(text, AppRoute.clipboard());
        assertEquals(activity.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void base64TextBecomesAnImageThatIsSaved() throws Exception {
        File picture = Pictures.png("stripes.png", 30, 10, (x, y) -> COLOURS[x / 10]);
        ImageBase64Activity activity = AppRoute.open("图片转文本编码");
        ((EditText) activity.findViewById(R.id.base64EdtTxt)).setText(
                Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.DEFAULT));
        activity.findViewById(R.id.textToImageBtn).performClick();
        ImageViewTouch preview = activity.findViewById(R.id.preIvw);
        AppRoute.waitFor(() -> preview.getDrawable() != null);

        activity.findViewById(R.id.fab).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        // An empty prefix accepts any file name, and the newest by name is taken as the one just
        // saved.
        File file = Pictures.saved("base64", "");
        assertEquals(activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(file.getPath())),
                AppRoute.snackbar(activity));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        // x = 25 is in the blue stripe, showing the saved file is the decoded stripes and not a
        // blank image.
        assertEquals(Color.BLUE, saved.getPixel(25, 5));
    }

    @Test
    public void textThatIsNoBase64IsReported() {
        ImageBase64Activity activity = AppRoute.open("图片转文本编码");
        ((EditText) activity.findViewById(R.id.base64EdtTxt)).setText("not base64!");
        activity.findViewById(R.id.textToImageBtn).performClick();
        AppRoute.waitFor(() -> activity.getString(R.string.conversion_failed).equals(AppRoute.snackbar(activity)));
    }

    @Test
    public void emptyTextAPickedFileOfOneMebibyteAndOneThatIsNoPictureAreRefused() throws Exception {
        File big = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        // Exactly 1024 × 1024 zero bytes: the size limit refuses a file of this size, whatever its
        // content.
        Files.write(big.toPath(), new byte[1024 * 1024]);
        ImageBase64Activity activity = AppRoute.open("图片转文本编码");
        activity.findViewById(R.id.textToImageBtn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.please_input_img_base64), AppRoute.snackbar(activity));
        activity.findViewById(R.id.toBase64Btn).performClick();
        Pictures.pick(activity, big);
        // The toast is read right after the pick, with no wait, so the size check happens before
        // any background work.
        assertEquals(activity.getString(R.string.file_too_big), ShadowToast.getTextOfLatestToast());
        // a small file that is no picture
        Files.write(big.toPath(), new byte[100]);
        activity.findViewById(R.id.toBase64Btn).performClick();
        Pictures.pick(activity, big);
        // 100 zero bytes pass the size check but are no image, so the failure comes from decoding.
        AppRoute.waitFor(() -> activity.getString(R.string.conversion_failed).equals(AppRoute.snackbar(activity)));
    }
}
