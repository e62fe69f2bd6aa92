/*
 * Checks the QR code screen, with ZXing as the independent reader. Generating saves a new qrcode_
 * picture in the chosen foreground colour, whose pixels must be only that colour and white and
 * must decode back to the entered text. Empty text is refused before any request, and text beyond
 * a QR code's capacity is reported as a failed generation. Analysis reads the text from a picked
 * picture and reports a picture with no code.
 */
package com.Belnofen.WoodenLetter.program;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.flask.colorpicker.ColorPickerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeActivityTest {
    @Test
    public void generateSavesTheCodeOfTheText() throws Exception {
        QrCodeActivity activity = AppRoute.open("二维码工具");
        // The newest saved file before generating, so a new one can be told apart afterwards.
        File before = Pictures.saved("qrcode", "qrcode_");
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("木函 QR 1 & 2");
        // The foreground colour from the wheel's dialog: the rim's right end, red.
        activity.findViewById(R.id.fg_set_ly).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour wheel is looked up by type inside the dialog's view tree.
        ColorPickerView wheel = AppRoute.find(dialog.getWindow().getDecorView(), ColorPickerView.class, v -> true);
        // The touch point depends on the wheel's size, so the test waits until it has been laid
        // out.
        AppRoute.waitFor(() -> wheel.getWidth() > 0);
        // The vertical centre of the padded area, e.g. height 300 with no padding gives y = 150.
        float y = wheel.getPaddingTop() + (wheel.getHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / 2f;
        // A single ACTION_DOWN with down and event times of 0 is enough to pick the colour under
        // the point.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, y, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !dialog.isShowing());
        activity.findViewById(R.id.generateMyBtn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);

        File file = Pictures.saved("qrcode", "qrcode_");
        assertNotEquals(before, file);
        assertEquals(activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(file.getPath())),
                AppRoute.snackbar(activity));
        Bitmap code = BitmapFactory.decodeFile(file.getPath());
        // The saved code is 300 pixels wide.
        assertEquals(300, code.getWidth());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The set of distinct pixels must be exactly red and white, so the picked colour was used
        // and edges are not blended.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.WHITE)),
                Arrays.stream(pixels).boxed().collect(Collectors.toSet()));
        // HybridBinarizer turns luminance into black and white, and red is darker than white, so
        // the red modules read as dark.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The text mixes Chinese, spaces and "&", so decoding it back proves it was encoded in
        // full.
        assertEquals("木函 QR 1 & 2", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void generateRejectsEmptyTextAndReportsAFailedRequest() {
        QrCodeActivity activity = AppRoute.open("二维码工具");
        activity.findViewById(R.id.generateMyBtn).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.not_entered_qrcode_text), AppRoute.snackbar(activity));

        // More than a QR code holds: the service answers an error.
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText(new String(new char[4000]).replace('\0', 'x'));
        activity.findViewById(R.id.generateMyBtn).performClick();
        AppRoute.waitFor(() -> activity.getString(R.string.generate_failed).equals(AppRoute.snackbar(activity)));
    }

    @Test
    public void analysisShowsTheTextOfAPickedCode() throws Exception {
        // A 240×240 ZXing matrix in which set modules are painted black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/qr", BarcodeFormat.QR_CODE, 240, 240);
        File picture = Pictures.png("code.png", 240, 240, (x, y) -> matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        QrCodeActivity activity = AppRoute.open("二维码工具");
        activity.findViewById(R.id.uploadCvw).performClick();
        Pictures.pick(activity, picture);
        TextView result = activity.findViewById(R.id.analyzeResultTvw);
        // The result text fills in once the picked picture has been decoded.
        AppRoute.waitFor(() -> result.getText().length() > 0);
        assertEquals("https://example.org/qr", result.getText().toString());
    }

    @Test
    public void analysisReportsAPictureWithoutACode() throws Exception {
        QrCodeActivity activity = AppRoute.open("二维码工具");
        activity.findViewById(R.id.uploadCvw).performClick();
        // A plain white 40×40 picture holds no code.
        Pictures.pick(activity, Pictures.png("blank.png", 40, 40, (x, y) -> Color.WHITE));
        AppRoute.waitFor(() -> activity.getString(R.string.error).equals(AppRoute.snackbar(activity)));
        // The progress bar must be hidden again after the failed analysis.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
