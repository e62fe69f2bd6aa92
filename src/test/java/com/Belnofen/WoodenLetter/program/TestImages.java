package com.Belnofen.WoodenLetter.program;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pictures the image tests make, the picker's answer that hands them to a screen, snackbars. */
public final class TestImages {
    private TestImages() {
    }

    /**
     * FileHelper keeps the external storage folder of the first test that ran in this JVM, and
     * FileProvider the roots of the first test that shared a file: point both at FileHelper's.
     */
    public static void useAppStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileHelper.externalDir));
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A w×h PNG of one colour in the app's cache folder. */
    public static File png(String name, int w, int h, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return png(name, bitmap);
    }

    /** The bitmap as a PNG in the app's cache folder. */
    public static File png(String name, Bitmap bitmap) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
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

    /** Whether a snackbar in the activity's window shows a text that holds part. */
    public static boolean snackbarShows(Activity activity, String part) {
        return shows(activity.getWindow().getDecorView(), part);
    }

    private static boolean shows(View view, String part) {
        if (view.getId() == R.id.snackbar_text && ((TextView) view).getText().toString().contains(part))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), part))
                return true;
        return false;
    }
}
