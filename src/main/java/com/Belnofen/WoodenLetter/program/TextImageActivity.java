/*
 * Turns the typed text into a PNG of black bold text on white, wrapped to the width picked on the
 * slider and saved under a timestamped name in the textImage picture folder. The click handler
 * checks for text, then starts a worker thread that renders, saves and scans the file. That thread
 * then posts a snackbar back to the UI thread offering to share the file.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextImageActivity extends BaseActivity {


    private DiscreteSeekBar sizeSeekBar;
    private AppCompatEditText textInput;
    private PerfectButton generateButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_text_image);
        sizeSeekBar = findViewById(R.id.seek_bar);
        textInput = findViewById(R.id.textEdtTxt);
        generateButton = findViewById(R.id.generateMyBtn);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        generateButton.setOnClickListener(this::onGenerateClick);
    }

    private void onGenerateClick(View view) {
        // Empty input stops here with a message, and no thread is started.
        if (textInput.getText().length() == 0) {
            showSnackbarRes(R.string.please_input_text_in);
            return;
        }
        new Thread(this::saveTextImage).start();
    }

    private void saveTextImage() {
        String text = textInput.getText().toString();
        // The slider's value is passed to renderText as the wrap width in pixels.
        Bitmap bitmap = renderText(text, sizeSeekBar.getProgress());
        String outputPath = FileHelper.getPictureDir("textImage") + "/image_" + AppUtil.getTimestamp() + ".png";
        // Saving and scanning both finish on the worker thread before the snackbar reports the
        // path.
        BitmapUtil.saveBitmap(bitmap, outputPath);
        FileHelper.scanMediaFile(outputPath);
        // The snackbar is a view, so it is made and shown on the UI thread.
        runOnUiThread(() -> Snackbar.make((ViewGroup) generateButton.getParent(), getString(R.string.saved_in, FileHelper.removeExternalPrefix(outputPath)), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.share, (v) -> shareImage(outputPath, v)).show());
    }

    private void shareImage(String outputPath, View view) {
        // Opens the share dialog for the saved file's path.
        new ShareDialog(activity).setShareData(outputPath).share();
    }

    private static Bitmap renderText(String content, int width) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.BLACK);
        // The text size is fixed at 120px; the slider only changes how wide a line may get before
        // it wraps.
        textPaint.setTextSize(120);
        // StaticLayout wraps the text to width with normal spacing (multiplier 1, extra 0) and
        // includes font padding; its getWidth is that width, so a width of 600 gives a 700px-wide
        // bitmap.
        StaticLayout staticLayout = new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);

        // 50px margin on every side
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth() + 100, staticLayout.getHeight() + 100,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Shifting the canvas by 50 before drawing puts the text inside the left and top margins;
        // the other 50 of each 100 leaves the same margin on the right and bottom.
        canvas.translate(50, 50);
        staticLayout.draw(canvas);
        return bitmap;
    }
}
