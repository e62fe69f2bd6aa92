package com.Belnofen.WoodenLetter.program;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.Belnofen.WoodenLetter.util.FileHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures the image tests make, the picker's answer that hands them to a screen, the pictures
 * the app saved, and the file provider that shares them.
 */
public final class Pictures {
    private Pictures() {
    }

    /**
     * FileProvider keeps the roots of the first test that shared a file, and each test has its own
     * cache folder, where the pictures are made: drops them.
     */
    public static void freshFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A PNG of w×h in the app's cache folder whose pixel (x, y) is colourAt(x, y). */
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

    /** Answers the picker the activity last started with the files, as the system picker would. */
    public static void pick(Activity activity, File... files) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no picker started", started);
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++)
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** The last file, by its time-stamped name, that the app saved under picture/folder with the prefix. */
    public static File saved(String folder, String prefix) {
        File[] files = FileHelper.getPictureDir(folder).listFiles((dir, name) -> name.startsWith(prefix));
        assertNotNull(files);
        Arrays.sort(files);
        return files.length == 0 ? null : files[files.length - 1];
    }
}
