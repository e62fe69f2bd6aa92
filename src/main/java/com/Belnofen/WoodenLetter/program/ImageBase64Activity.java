/*
 * Converts between images and Base64 text in both directions. Picking an image file under 1 MiB,
 * or pressing text-to-image, starts a LoadTask thread. The thread checks whether its string names
 * an existing file to choose the direction, does the conversion, then updates the views on the UI
 * thread. The bitmap field sets the mode of the floating button: with a live image the button
 * saves a PNG, otherwise it copies the text once it is longer than 20 characters.
 */
package com.Belnofen.WoodenLetter.program;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.litesuits.common.assist.Base64;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.List;

public class ImageBase64Activity extends BaseActivity {
    private TextView base64Text;
    private FloatingActionButton actionButton;
    private CoordinatorLayout coordinatorLayout;
    private ImageViewTouch previewView;
    /**
     * This is set only when Glide delivers a decoded image, and showBase64Text clears it.
     */
    private Bitmap bitmap;

    private static void onSnackbarAction(View v) {

    }

    private void onActionButtonClick(View v) {
        // A recycled bitmap can no longer be written, so that case goes on to the copy check.
        if ((bitmap != null && !bitmap.isRecycled())) {
            new Thread(this::saveBitmap).start();
        } else if (base64Text.getText().length() > 20) {
            AppUtil.copyToClipboard(base64Text.getText().toString());
            showToastRes(R.string.copy_completed);
        }
    }

    private void onPickImageClick(View view) {
        base64Text.setText("");
        // The request code 13 must match the one checked in onActivityResult.
        AppUtil.pickImage(this, 13);
    }

    private void onTextToImageClick(View view) {
        String input = base64Text.getText().toString();
        if (input.isEmpty()) {
            showSnackbarRes(R.string.please_input_img_base64);
        } else {
            // The typed text is passed as the path. LoadTask treats it as Base64 only because no
            // file of that name exists.
            new LoadTask(input).start();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * This runs on a worker thread. The PNG is named after the current timestamp and goes in the
     * base64 picture directory.
     */
    private void saveBitmap() {
        long time = AppUtil.getTimestamp();
        String absolutePath = FileHelper.getPictureDir("base64") + "/" + time + ".png";
        BitmapUtil.saveBitmap(bitmap, absolutePath);
        runOnUiThread(() -> showSavedSnackbar(absolutePath));
    }

    private void showSavedSnackbar(String absolutePath) {
        // LENGTH_INDEFINITE keeps the saved path on screen until the OK action or another snackbar
        // dismisses it.
        Snackbar.make(coordinatorLayout, getString(R.string.saved_in, FileHelper.removeExternalPrefix(absolutePath)),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, v -> {
                    onSnackbarAction(v);
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13 && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> list = Matisse.obtainPathResult(data);
                // Only the first picked path is used.
                String s = list.get(0);
                File file = new File(s);
                // Files of 1024*1024 = 1,048,576 bytes or more are refused with a toast before any
                // decoding starts.
                if (file.length() < 1024 * 1024)
                    new LoadTask(s).start();
                else showToastRes(R.string.file_too_big);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_base64);
        PerfectButton textToImageButton = findViewById(R.id.textToImageBtn), toBase64Button = findViewById(R.id.toBase64Btn);
        base64Text = findViewById(R.id.base64EdtTxt);
        actionButton = findViewById(R.id.fab);
        previewView = findViewById(R.id.preIvw);
        coordinatorLayout = findViewById(R.id.coordinator);
        textToImageButton.setOnClickListener(this::onTextToImageClick);
        toBase64Button.setOnClickListener(this::onPickImageClick);
        base64Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button appears with the first non-empty text, and clearing the text does not
                // hide it again.
                if (!s.toString().isEmpty()) {
                    actionButton.show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        actionButton.setOnClickListener(this::onActionButtonClick);
    }

    // Turns an image file into Base64 text, or Base64 text into an image
    private class LoadTask extends Thread {
        /**
         * This holds either a file path or Base64 text; run() tells them apart.
         */
        String path;

        LoadTask(String path) {
            this.path = path;
        }

        /**
         * This runs on the UI thread. Clearing bitmap switches the floating button to copy mode,
         * and the icon and copy tint are changed to match.
         */
        private void showBase64Text(String base64) {
            bitmap = null;
            previewView.setImageBitmap(null);
            previewView.setVisibility(View.GONE);
            base64Text.setVisibility(View.VISIBLE);
            actionButton.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getCopyTint(ImageBase64Activity.this)));
            actionButton.setImageResource(R.drawable.ic_content_copy_gay_24dp);
            base64Text.setText(base64);
        }

        /**
         * Glide decodes the bytes asynchronously, so bitmap is set only in onResourceReady. A save
         * click before that copies nothing, because the text has just been emptied.
         */
        private void showBase64Image(byte[] bitmapArray) {
            previewView.setVisibility(View.VISIBLE);
            base64Text.setText("");
            base64Text.setVisibility(View.GONE);
            Glide.with(ImageBase64Activity.this).load(bitmapArray).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    previewView.setImageBitmap(resource);
                    bitmap = resource;
                }
            });
            actionButton.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getAccentColor(ImageBase64Activity.this)));
            actionButton.setImageResource(R.drawable.ic_save_white_24dp);
        }

        @Override
        public void run() {
            // A string that names an existing file is encoded, and anything else is decoded as
            // Base64. Typed text that matches a real file path is therefore encoded as that file.
            if (new File(path).exists()) {
                Bitmap picked = FileHelper.readBitmap(new File(path));
                // A file that is no picture has nothing to encode.
                if (picked == null) {
                    runOnUiThread(() -> showSnackbarRes(R.string.conversion_failed));
                    return;
                }
                // The encoding runs on this worker thread; only the view change is posted to the
                // UI thread.
                String base64 = BitmapUtil.bitmapToString(picked);
                runOnUiThread(() -> showBase64Text(base64));
            } else {
                byte[] bitmapArray;
                try {
                    bitmapArray = Base64.decode(path, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    // The text is not Base64.
                    runOnUiThread(() -> showSnackbarRes(R.string.conversion_failed));
                    return;
                }
                // Bytes that decode cleanly but are not an image get this far, and Glide then
                // fails to produce a bitmap.
                runOnUiThread(() -> showBase64Image(bitmapArray));
            }
            super.run();
        }
    }
}
