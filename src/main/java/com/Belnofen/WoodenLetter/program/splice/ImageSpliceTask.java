/*
 * Stitches image files, in list order, into one bitmap and saves it as a PNG. In mode 0 the images
 * are stacked vertically; in mode 1 they are placed side by side; in mode 2 the first image is
 * kept and only a bottom strip of each later image is stacked beneath it. Progress counts move
 * through publishProgress, while status text moves through a Handler on the main looper, because
 * doInBackground cannot touch the dialog itself. onPreExecute must create progressDialog before
 * either path uses it. After saving, onSaved registers the file with the media scanner and offers
 * a share action.
 */
package com.Belnofen.WoodenLetter.program.splice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;

import java.io.File;
import java.util.List;

public class ImageSpliceTask extends AsyncTask<List<String>, Integer, String> {
    private int mode;
    private BaseActivity activity;
    private HorizontalProgressDialog progressDialog;
    private int totalCount;
    private int doneCount;
    /**
     * Starts as an empty Bundle, so without setOptions the reads in doInBackground fall back to
     * rm_bor false and line height 200.
     */
    private Bundle options = new Bundle();
    private Bitmap.Config config;
    private Handler handler;

    ImageSpliceTask(final BaseActivity activity, int mode, Bitmap.Config config) {
        this.mode = mode;
        this.activity = activity;
        this.config = config;
        // Handles status text on the UI thread. When the text equals the "saving" string, the
        // dialog also switches to its loading-text display.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseActivity.logDebug(msg);
                Bundle data = msg.getData();
                String messageText = data.getString("message");
                progressDialog.setMessage(messageText);
                if (messageText.equals(
                        activity.getString(R.string.saving))) {
                    progressDialog.showLoadingText();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Places the images side by side, top-aligned. For example, 100x200 and 150x300 give a 250x300
     * result, with src2 drawn from x=100.
     */
    private Bitmap joinHorizontal(Bitmap src1, Bitmap src2) {
        Bitmap result = Bitmap.createBitmap(src1.getWidth() + src2.getWidth(),
                Math.max(src1.getHeight(), src2.getHeight()),
                config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src1, 0, 0, null);
        canvas.drawBitmap(src2, src1.getWidth(), 0, null);
        return result;
    }

    private void updateProgressMax() {
        progressDialog.setMax(totalCount);
    }

    private void shareFile(final String path, View v) {
        new ShareDialog(activity).setShareData(path).share();
    }

    /**
     * Stacks the images, left-aligned. For example, 100x200 and 150x300 give a 150x500 result,
     * with src2 drawn from y=200.
     */
    private Bitmap joinVertical(Bitmap src1, Bitmap src2) {
        Bitmap result = Bitmap.createBitmap(Math.max(src1.getWidth(), src2.getWidth()),
                src1.getHeight() + src2.getHeight(),
                config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src1, 0, 0, null);
        canvas.drawBitmap(src2, 0, src1.getHeight(), null);
        return result;
    }

    public ImageSpliceTask setOptions(Bundle options) {
        this.options = options;
        return this;
    }

    @Override
    protected String doInBackground(List<String>... strings) {
        List<String> paths = strings[0];
        totalCount = paths.size();
        // totalCount is set on the worker thread, but the dialog's maximum is applied on the UI
        // thread.
        activity.runOnUiThread(this::updateProgressMax);
        boolean rmBor = options.getBoolean("rm_bor", false);
        // keepBorder is !rmBor, so the first image is trimmed only when rm_bor is true, and that
        // is only ever set in line mode.
        Bitmap srcBitmap = BitmapCropper.cropBorder(
                FileHelper.readBitmap(new File(paths.get(0))), !rmBor);
        // The first image counts as one finished step, so progress runs from 1 to totalCount.
        publishProgress(++doneCount);
        for (int i = 1; i < paths.size(); i++) {
            // i+1 is the 1-based position of the image now being joined.
            postMessage(activity.getString(R.string.stitching_few, String.valueOf(i + 1)));
            Bitmap bitmap = FileHelper.readBitmap(new File(paths.get(i)));
            switch (mode) {
                case 0:
                    srcBitmap = joinVertical(srcBitmap, bitmap);
                    break;
                case 1:
                    srcBitmap = joinHorizontal(srcBitmap, bitmap);
                    break;
                case 2:
                    // Line mode appends only the bottom lineHeight rows of each later image, or
                    // all of an image shorter than that. The activity always sends a value from
                    // the picker, 30 to 240; 200 applies only when the key is absent.
                    int lineHeight = Math.min(options.getInt("line_height", 200), bitmap.getHeight());
                    Bitmap lastLine = Bitmap.createBitmap(bitmap, 0,
                            bitmap.getHeight() - lineHeight,
                            bitmap.getWidth(), lineHeight);
                    if (rmBor) {
                        lastLine = BitmapCropper.cropBorder(lastLine);
                    }
                    srcBitmap = joinVertical(srcBitmap, lastLine);
                    lastLine.recycle();
            }
            // The joined bitmap holds its own copy of the pixels, so the source image is freed
            // after each join to limit memory use.
            bitmap.recycle();
            publishProgress(++doneCount);
        }
        postMessage(activity.getString(R.string.saving));
        // Gives a path such as <pictures>/splice/splice_<timestamp>.png.
        String saveTargetPath = FileHelper.getPictureDir("splice")
                + "/splice_" + AppUtil.getTimestamp() + ".png";
        BitmapUtil.saveBitmap(srcBitmap, saveTargetPath);
        srcBitmap.recycle();
        return saveTargetPath;
    }

    public void postMessage(String content) {
        Message msg = new Message();
        Bundle msgData = new Bundle();
        msgData.putString("message", content);
        msg.setData(msgData);
        // The "message" key is what handleMessage reads.
        handler.sendMessage(msg);
    }

    protected void updateProgress(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    /**
     * Runs on the UI thread from onPostExecute. The indefinite snackbar stays until it is
     * dismissed, and its share action passes the saved path to ShareDialog.
     */
    protected void onSaved(final String path) {
        FileHelper.scanMediaFile(path);
        progressDialog.dismiss();
        Snackbar.make(
                activity.getRootView().findViewById(R.id.coordinator),
                activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(path)),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.share, v -> shareFile(path, v))
                .show();
    }

    @Override
    protected void onPostExecute(String path) {
        onSaved(path);
    }

    @Override
    protected void onPreExecute() {
        // Created here, before doInBackground runs, so the handler and the progress updates find a
        // dialog to write to.
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setTitle(R.string.spliceing);
        progressDialog.setPositiveButton(R.string.backstage, null);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }
}
