package com.Belnofen.WoodenLetter.program;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pictures the image tests pick, the picker's answer, and the snackbar's text. */
public final class TestPictures {
    private TestPictures() {
    }

    /** A PNG of w×h whose pixel (x, y) is colourAt(x, y). */
    public static File png(String name, int w, int h, IntBinaryOperator colourAt) throws IOException {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = colourAt.applyAsInt(i % w, i / w);
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the picker the activity last started with the file. */
    public static void pick(Activity activity, File file) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no picker started", started);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The last file, by its time-stamped name, that the app saved under picture/folder with the prefix. */
    public static File saved(String folder, String prefix) {
        File[] files = FileHelper.getPictureDir(folder).listFiles((dir, name) -> name.startsWith(prefix));
        assertNotNull(files);
        Arrays.sort(files);
        return files.length == 0 ? null : files[files.length - 1];
    }

    /** The text of the snackbar shown in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
