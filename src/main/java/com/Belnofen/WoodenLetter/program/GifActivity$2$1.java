package com.Belnofen.WoodenLetter.program;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.gif.codec.encoder.GifEncoder;
import com.song.woodbox.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Encodes the listed images, in list order, into one GIF, with every frame scaled to the typed
 * width and height.
 */
class GifActivity$2$1 extends AsyncTask<List<String>, Integer, String> {
    final GifActivity$2 owner;

    GifActivity$2$1(GifActivity$2 owner) {
        this.owner = owner;
    }

    private static void dismissSnackbar(View v) {
    }

    private void updateProgressTotal(List frames) {
        this.owner.progressDialog.setMax(frames.size());
    }

    /**
     * Scales to the exact target size, so the aspect ratio can change. Example: 1000x500 to
     * 200x200 scales by 0.2 horizontally and 0.4 vertically.
     */
    Bitmap scaleBitmap(Bitmap input, int widthValue, int heightValue) {
        int w = input.getWidth();
        int h = input.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) widthValue) / ((float) w), ((float) heightValue) / ((float) h));
        return Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
    }

    @SafeVarargs
    @Override
    protected final String doInBackground(List<String>... params) {
        List<String> frameList = params[0];
        this.owner.activity.activity4.runOnUiThread(() -> updateProgressTotal(frameList));
        // Both fields must hold an integer. Integer.valueOf throws NumberFormatException
        // otherwise, and the handler below catches only IOException.
        int x = Integer.valueOf(this.owner.widthEdit.getText().toString()).intValue();
        int y = Integer.valueOf(this.owner.heightEdit.getText().toString()).intValue();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            encoder.setRepeat(0);
            // The same delay, the seek bar value shown in ms, applies to every frame.
            encoder.setDelay(this.owner.seekBar.getProgress());
            if (frameList.size() > 0) {
                int i = 0;
                while (true) {
                    // Cancellation is checked before each frame. Progress counts from 1 so that
                    // the last update equals the list size set as the maximum.
                    if (i >= frameList.size()) {
                        break;
                    } else if (isCancelled()) {
                        return null;
                    } else {
                        encoder.addFrame(scaleBitmap(BitmapFactory.decodeFile(frameList.get(i)), x, y));
                        publishProgress(new Integer[]{Integer.valueOf(i + 1)});
                        i++;
                    }
                }
            }
            // A cancel after the last frame still writes no file.
            if (isCancelled()) {
                return null;
            }
            // The GIF is built entirely in memory and copied to the file only after finish.
            encoder.finish();
            // Output name is gif/gif_ followed by the timestamp and .gif, so each run makes a new
            // file.
            File file = new File(FileHelper.getOrCreateDir("gif") + "/gif_" + AppUtil.getTimestamp() + ".gif");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            out.writeTo(fileOutputStream);
            out.flush();
            fileOutputStream.flush();
            out.close();
            fileOutputStream.close();
            FileHelper.scanMediaFile(file.toString());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // null means cancelled or an IOException, and then no message is shown.
        if (result != null) {
            this.owner.progressDialog.dismiss();
            String text = this.owner.activity.activity4.getString(R.string.saved_in, new Object[]{FileHelper.removeExternalPrefix(result)});
            Snackbar.make(this.owner.activity.coordinatorLayout, text, -2).setAction(android.R.string.ok, v -> dismissSnackbar(v)).f();
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        this.owner.progressDialog.setProgress(values[0].intValue());
        super.onProgressUpdate(values);
    }
}
