/*
 * Lets the user pick one image, then redraws it as a grid of characters from typed text, and saves
 * the result as a PNG. Each character is tinted with the average colour of the block of pixels it
 * covers. The picker result arrives in handleImageResult, which loads the image through Glide into
 * sourceBitmap and the preview and reveals the generate button. onGenerateClick checks the input,
 * clears any earlier result and renders on a worker thread with TextArtRenderer, and showResult
 * puts the rendered bitmap into resultBitmap on the UI thread. Saving writes resultBitmap on
 * another thread and reports the path in a snackbar.
 */
package com.Belnofen.WoodenLetter.program;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.ImagePreviewDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.Belnofen.WoodenLetter.view.SnackbarHelper;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextPictureActivity extends BaseActivity {
    private EditText inputEditText;
    private PerfectButton saveButton;
    private ImageView previewView;
    private PerfectButton chooseButton;
    private PerfectButton previewButton;
    private DiscreteSeekBar textSizeSeekBar;
    /**
     * Set to this in onCreate; the lambdas and Glide targets use it wherever the activity itself
     * is needed.
     */
    private TextPictureActivity hostActivity;
    /**
     * The rendered bitmap shown in the preview. It is null until a generation finishes and again
     * while a new one runs, and the save and preview handlers check for that.
     */
    private Bitmap resultBitmap;
    /**
     * The picked image as Glide delivered it; it is the input to rendering and what the preview
     * shows when there is no result.
     */
    private Bitmap sourceBitmap;

    private void handleImageResult(int requestCode, int result, Intent data) {
        // Request code 5 must match forResult(5) and addResultListener(5, ...) in chooseImage.
        // Only the first path is read because the picker allows one selection.
        if (requestCode == 5 && (result == RESULT_OK) && (data != null)) {
            String s = Matisse.obtainPathResult(data).get(0);
            File file = new File(s);
            if (!file.exists()) {
                hostActivity.showSnackbar(hostActivity.getString(R.string.img_no_exists));
                return;
            }
            // Glide decodes the file asynchronously, so the source bitmap and the generate button
            // only appear once onResourceReady runs.
            Glide.with(hostActivity)
                    .load(file)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            sourceBitmap = resource;
                            previewView.setImageBitmap(resource);
                            showBtn(previewButton);
                        }
                    });
        }
    }

    private void onPreviewImageClick(View v) {
        // Shows the generated image when there is one, else the picked image.
        new ImagePreviewDialog(hostActivity)
                .setImage(resultBitmap == null ? sourceBitmap : resultBitmap).show();
    }


    private void generateTextArt(SnackbarHelper progress) {
        TextArtRenderer drawer = new TextArtRenderer();
        // Runs on the worker thread started by onGenerateClick; black becomes the canvas
        // background and the seek bar value becomes the cell size in pixels.
        Bitmap result = drawer.drawTextArt(sourceBitmap, Color.BLACK, inputEditText.getText().toString(), textSizeSeekBar.getProgress());
        // The bitmap is handed back to the UI thread because the views may only be changed there.
        hostActivity.runOnUiThread(() -> showResult(progress, result));
    }

    private void showResult(SnackbarHelper progress, Bitmap result) {
        progress.dismiss();
        // The rendered bitmap is turned into bytes and decoded again by Glide; the copy it
        // delivers becomes resultBitmap, and only then is the first bitmap recycled.
        Glide.with(hostActivity).load(BitmapUtil.bitmapToByte(result)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                resultBitmap = resource;
                result.recycle();
                previewView.setImageBitmap(resource);
            }
        });
        // The save button appears at once, before Glide delivers resultBitmap, so a tap in between
        // gets the preview-first message from onSaveButtonClick.
        showBtn(saveButton);
    }

    private void onSaveButtonClick(View v) {
        if (resultBitmap == null) {
            hostActivity.showSnackbarRes(R.string.please_preview_first);
            return;
        }
        // Encoding and writing the PNG happen off the UI thread.
        new Thread(() -> {
            saveBitmapToFile();
        }).start();

    }

    /**
     * The OK action needs no work of its own, since a Snackbar dismisses itself when its action is
     * clicked.
     */
    private static void onSnackbarAction(View v) {

    }

    private void onGenerateClick(View v) {
        // Empty text is refused because drawTextArt reads text.charAt(0) for the first cell; a
        // size of 0 would make its modulo by the cell size throw.
        if (inputEditText.getText().length() == 0) {
            hostActivity.showSnackbarRes(R.string.please_input_text);
            return;
        }
        if (textSizeSeekBar.getProgress() == 0) {
            hostActivity.showSnackbarRes(R.string.text_size_cannot_br_zero);
            return;
        }

        SnackbarHelper progress = new SnackbarHelper(hostActivity).setMessage(R.string.generateing).show();

        // The old result is taken off the preview, recycled and cleared before regenerating.
        // Saving during generation then hits the null check instead of a recycled bitmap.
        if (resultBitmap != null) {
            try {
                // The ImageView is pointed back at the source first, because drawing a recycled
                // bitmap would throw.
                previewView.setImageBitmap(sourceBitmap);
                resultBitmap.recycle();
                resultBitmap = null;
            } catch (Exception ignored) {
            }
        }

        new Thread(() -> generateTextArt(progress)).start();
    }

    private void saveBitmapToFile() {
        // The timestamp in the name gives each save its own file in the directory
        // FileHelper.getPictureDir returns for textImage.
        String fileName = FileHelper.getPictureDir("textImage") + "/textImage_" + AppUtil.getTimestamp() + ".png";
        BitmapUtil.saveBitmap(resultBitmap, fileName);
        FileHelper.scanMediaFile(fileName);
        hostActivity.runOnUiThread(() -> showSavedSnackbar(fileName));
    }

    private void showSavedSnackbar(String str) {
        // Indefinite length keeps the saved path on screen until the user taps OK.
        Snackbar.make(getRootView(), getString(R.string.saved_in, FileHelper.removeExternalPrefix(str)), Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, TextPictureActivity::onSnackbarAction)
                .show();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_text_picture);
        inputEditText = findViewById(R.id.textEdtTxt);
        saveButton = findViewById(R.id.save_btn);
        previewView = findViewById(R.id.preIvw);
        previewButton = findViewById(R.id.preMyBtn);
        chooseButton = findViewById(R.id.chooseMyBtn);
        textSizeSeekBar = findViewById(R.id.textSizeSeekBar);
    }

    @Override
    protected void initData() {

    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
    }


    public void chooseImage(View view) {
        // Opens the picker for images only, with one selectable item, a portrait layout and Glide
        // loading the thumbnails.
        Matisse.from(hostActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, "com.one.woodenletter.fileprovider"))
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .forResult(5);
        // Request code 5 ties this listener to forResult(5) above.
        hostActivity.addResultListener(5, (requestCode, result, data) -> handleImageResult(requestCode, result, data));
        // The generate, save and preview handlers are attached here, so those views get them only
        // after the picker has been opened once; opening it again replaces them with equal ones.
        previewButton.setOnClickListener((v) -> onGenerateClick(v));
        saveButton.setOnClickListener(v -> onSaveButtonClick(v));
        previewView.setOnClickListener(v -> onPreviewImageClick(v));
    }

    public void showBtn(View view) {
        // A view that is already visible returns at once, so the pop-in plays only on its first
        // reveal.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();//组合动画
        // Both axes grow from 0 to full size together over 600 ms, slowing toward the end.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0F, 1.0F);//设置动画
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F);
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);//两个动画同时开始
        animatorSet.start();
    }

    /**
     * Holds no state; each drawTextArt call works only on its arguments.
     */
    private class TextArtRenderer {
        /**
         * Sums each channel and rounds its mean; alpha in the input is ignored and the result is
         * opaque. For 0xFF102030 and 0xFF304050 the means are 0x20, 0x30 and 0x40, giving
         * 0xFF203040.
         */
        private int averageColor(int[] pixels) {
            int a = 255;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int color : pixels) {
                red += ((color & 0x00FF0000) >> 16);
                green += ((color & 0x0000FF00) >> 8);
                blue += ((color & 0x000000FF));
            }
            red = Math.round(red / (float) pixels.length);
            green = Math.round(green / (float) pixels.length);
            blue = Math.round(blue / (float) pixels.length);
            return Color.argb(a, red, green, blue);
        }

        private int[] getPixelBlock(Bitmap bitmap, int startX, int startY, int intervalX, int intervalY) {
            // The array always has intervalX * intervalY slots. For a block cut off by the
            // bitmap's right or bottom edge, the unfilled slots stay 0 and still count toward the
            // average.
            int[] pixels = new int[intervalX * intervalY];
            int inc = 0;
            // Both loops stop at the bitmap's bounds, so getPixel is never asked for a point
            // outside it.
            for (int y = startY; y < (startY + intervalY) && y < bitmap.getHeight(); y++) {
                for (int x = startX; x < (startX + intervalX) && x < bitmap.getWidth(); x++) {
                    pixels[inc++] = bitmap.getPixel(x, y);
                }
            }
            return pixels;
        }

        // Redraws the image as a grid of characters from the text, each one coloured with
        // the average colour of the pixel block it covers.
        public Bitmap drawTextArt(Bitmap bitmap, int backgroundColor, String text, int intervalXY) {
            if (null == bitmap) {
                throw new IllegalArgumentException("Bitmap cannot be null.");
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The output is rounded down to a multiple of the cell size. Width 1003 with size 10
            // gives 1000, so edge cells are partly clipped. A side shorter than one cell is kept.
            Bitmap renderedBitmap = Bitmap.createBitmap(
                    bitmap.getWidth() % intervalXY == 0 || bitmap.getWidth() < intervalXY ? bitmap.getWidth() : bitmap.getWidth() / intervalXY * intervalXY,
                    bitmap.getHeight() % intervalXY == 0 || bitmap.getHeight() < intervalXY ? bitmap.getHeight() : bitmap.getHeight() / intervalXY * intervalXY,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(renderedBitmap);

            // The background fills the whole canvas and shows through around each character.
            canvas.drawColor(backgroundColor);

            // Characters are used in row-major order and wrap back to the start of the text. With
            // "ab" and three cells per row, the rows read a b a, then b a b.
            int charIndex = 0;
            // The loops cover the source's full size, not the rounded-down output. Cells in a last
            // partial row or column fall partly or wholly off the canvas and still use up a
            // character.
            for (int y = 0; y < height; y += intervalXY) {
                for (int x = 0; x < width; x += intervalXY) {
                    int[] blockPixels = getPixelBlock(bitmap, x, y, intervalXY, intervalXY);
                    int blockAverage = averageColor(blockPixels);
                    Paint textPaint = new Paint();
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(blockAverage);
                    // The text size equals the cell size in pixels, so each character roughly
                    // fills its cell.
                    textPaint.setTextSize(intervalXY);
                    Paint.FontMetrics metrics = textPaint.getFontMetrics();
                    // ascent is negative, so y - ascent puts the baseline far enough below the
                    // cell's top y for the character to stand inside its cell.
                    float offset = metrics.ascent;
                    canvas.drawText(String.valueOf(text.charAt(charIndex)), x, y - offset, textPaint);
                    if (++charIndex == text.length()) {
                        charIndex = 0;
                    }
                }
            }
            return renderedBitmap;
        }
    }
}
