package com.Belnofen.WoodenLetter.program.hidepic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.bumptech.glide.Glide;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import java.io.File;

/**
 * Makes one PNG from two pictures: on a white background it shows the first, on a black one the
 * second.
 */
public class HidePictureActivity extends BaseActivity {
    private final String[] paths = new String[2];
    private ImageView[] imageViews;
    private ImageView resultView;
    private boolean resultOnBlack;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hide_picture);
        setSupportActionBar(findViewById(R.id.toolbar));
        imageViews = new ImageView[]{findViewById(R.id.first_ivw), findViewById(R.id.second_ivw)};
        // Request codes 1 and 2 pick the first and the second picture.
        for (int i = 0; i < 2; i++) {
            final int index = i;
            imageViews[i].setOnClickListener(v -> AppUtil.pickImage(activity, index + 1,
                    (requestCode, resultCode, data) -> onImagePicked(index, resultCode, data)));
        }
        resultView = findViewById(R.id.result_ivw);
        resultView.setOnClickListener(this::onResultClick);
        findViewById(R.id.generate_btn).setOnClickListener(this::onGenerateClick);
    }

    private void onImagePicked(int index, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            paths[index] = Matisse.obtainPathResult(data).get(0);
            Glide.with(activity).load(new File(paths[index])).into(imageViews[index]);
        }
    }

    /**
     * Shows the result on the other background, so both pictures can be seen.
     */
    private void onResultClick(View view) {
        resultOnBlack = !resultOnBlack;
        resultView.setBackgroundColor(resultOnBlack ? Color.BLACK : Color.WHITE);
    }

    private void onGenerateClick(View view) {
        if (paths[0] == null || paths[1] == null) {
            showSnackbarRes(R.string.hidepic_choose_two);
            return;
        }
        showProgressDialog(R.string.generateing);
        new Thread(this::generate).start();
    }

    /**
     * Runs on a worker thread and saves the result under the app's picture folder.
     */
    private void generate() {
        Bitmap first = BitmapFactory.decodeFile(paths[0]);
        Bitmap second = BitmapFactory.decodeFile(paths[1]);
        if (first == null || second == null) {
            runOnUiThread(() -> hideProgressAndShowMessage(R.string.img_no_exists));
            return;
        }
        Bitmap result = hide(first, second);
        File file = new File(FileHelper.getPictureDir("hidepic"), "hidepic_" + AppUtil.getTimestamp() + ".png");
        if (!BitmapUtil.saveBitmap(result, file.getAbsolutePath())) {
            runOnUiThread(() -> hideProgressAndShowMessage(R.string.save_failed));
            return;
        }
        FileHelper.scanMediaFile(file.getAbsolutePath());
        runOnUiThread(() -> onSaved(result, file));
    }

    private void onSaved(Bitmap result, File file) {
        dismissProgressDialog();
        resultView.setImageBitmap(result);
        showSnackbar(getString(R.string.saved_in, FileHelper.removeExternalPrefix(file.getAbsolutePath())));
    }

    /**
     * The second picture is scaled to the first one's size. Each pixel is grey: the first
     * picture's grey brightened into 128..255 is what white shows through it, the second's
     * darkened into 0..127 is what black shows. Over white, grey g at alpha a gives
     * g*a/255 + 255 - a, over black g*a/255, so a = 255 - light + dark and g = dark*255/a.
     */
    static Bitmap hide(Bitmap first, Bitmap second) {
        int width = first.getWidth(), height = first.getHeight();
        int[] light = new int[width * height], dark = new int[width * height];
        first.getPixels(light, 0, width, 0, 0, width, height);
        Bitmap.createScaledBitmap(second, width, height, true).getPixels(dark, 0, width, 0, 0, width, height);
        for (int i = 0; i < light.length; i++) {
            int onWhite = 128 + grey(light[i]) / 2;
            int onBlack = grey(dark[i]) / 2;
            int alpha = 255 - onWhite + onBlack;
            int grey = alpha == 0 ? 0 : onBlack * 255 / alpha;
            light[i] = Color.argb(alpha, grey, grey, grey);
        }
        return Bitmap.createBitmap(light, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int grey(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
