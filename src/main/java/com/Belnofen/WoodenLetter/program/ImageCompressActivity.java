/*
 * Lets the user pick an image, compresses it into a new file, and shows the original and
 * compressed sizes and previews side by side. Saving moves the compressed file into the compress
 * picture directory. The choose button opens the picker with a callback that runs onImageChosen.
 * The view references travel through lambdas instead of fields, while sourceFile and
 * compressedFile carry the current pair from picking to saving.
 */
package com.Belnofen.WoodenLetter.program;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.bumptech.glide.Glide;
import com.litesuits.common.io.FileUtils;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageCompressActivity extends BaseActivity {
    private File sourceFile, compressedFile;

    private void onSaveClick(View view) {
        // compressedFile stays null until a compression has succeeded, and it is reset to null
        // when compression throws.
        if (compressedFile != null) {
            File saveFile = new File(FileHelper.getPictureDir("compress") + "/" + compressedFile.getName());
            try {
                // The file is moved, not copied, so the compressed output does not remain at its
                // first location.
                FileUtils.moveFile(compressedFile, saveFile);
                // The media store is told about the new file so it can appear in galleries.
                FileHelper.refreshMediaStore(saveFile);
                Toast.makeText(activity, activity.getString(R.string.saved_in,
                        FileHelper.removeExternalPrefix(saveFile.getAbsolutePath())), Toast.LENGTH_LONG)
                        .show();
            } catch (IOException e) {
                // A failed move is only logged, and the user sees no toast.
                e.printStackTrace();
            }
        } else Toast.makeText(activity, R.string.please_choose_image_first, Toast.LENGTH_SHORT).show();
    }

    private void onImageChosen(TextView srcTvw, ImageView srcIvw, TextView compressedTvw, ImageView compressedIvw, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                List<String> list = Matisse.obtainPathResult(data);
                String s = list.get(0);
                sourceFile = new File(s);
                // Below 500 * 1024 = 512,000 bytes the user gets a toast, but compression still
                // goes ahead.
                if (sourceFile.length() < 500 * 1024)
                    Toast.makeText(activity, R.string.compress_min_image, Toast.LENGTH_SHORT).show();
                srcTvw.setVisibility(View.VISIBLE);
                srcTvw.setText(Formatter.formatFileSize(activity, sourceFile.length()));
                Glide.with(activity).load(sourceFile.getAbsolutePath()).into(srcIvw);
                // The previous output is deleted before the reference is replaced, so at most one
                // compressed file from this screen is left behind.
                if (compressedFile != null && compressedFile.exists())
                    compressedFile.delete();
                try {
                    // Compressor runs with its default settings and returns the new file. The call
                    // runs synchronously on the UI thread, so the screen waits until it finishes.
                    compressedFile = new id.zelory.compressor.Compressor(this).compressToFile(sourceFile);
                    compressedTvw.setVisibility(View.VISIBLE);
                    compressedTvw.setText(Formatter.formatFileSize(activity, compressedFile.length()));
                    Glide.with(activity).load(compressedFile).into(compressedIvw);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The old compressed file is already deleted, so nothing is left to save.
                    compressedFile = null;
                }
            }
        }
    }

    private void onChooseClick(TextView srcTvw, ImageView srcIvw, TextView compressedTvw, ImageView compressedIvw, View view) {
        // Request code 1 is used here, and the result comes back to onImageChosen through this
        // callback.
        AppUtil.pickImage(activity, 1, (requestCode, resultCode, data) ->
                onImageChosen(srcTvw, srcIvw, compressedTvw, compressedIvw, requestCode, resultCode, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_compress);
        PerfectButton chooseBtn = findViewById(R.id.choose_btn), saveBtn = findViewById(R.id.save_btn);
        ImageView srcIvw = findViewById(R.id.ivw), compressedIvw = findViewById(R.id.compressed_ivw);
        TextView srcTvw = findViewById(R.id.src_info_tvw), compressedTvw = findViewById(R.id.compressed_info_tvw);
        chooseBtn.setOnClickListener(view -> onChooseClick(srcTvw, srcIvw, compressedTvw, compressedIvw, view));
        saveBtn.setOnClickListener(this::onSaveClick);
    }
}
