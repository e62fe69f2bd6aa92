package com.Belnofen.WoodenLetter.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.song.woodbox.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploaderTest {
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static File picture(Context context, String name, int color) throws IOException {
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pickedImagesAreUploadedAndTheirLinksCopied() throws IOException {
        LetterActivity main = AppRoute.main();
        File red = picture(main, "red.png", Color.RED);
        File blue = picture(main, "blue.png", Color.BLUE);
        new ToolMenu(main).openToolByName(main.getString(R.string.图片转链接));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(red));
        clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);

        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog links = ShadowDialog.getLatestDialog();
        boolean progressShown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView progress = d.findViewById(R.id.progress_tvw);
            progressShown |= progress != null && "2/2".equals(progress.getText().toString());
        }
        assertTrue(progressShown);
        RecyclerView list = links.findViewById(R.id.dialog_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        OkHttpClient http = new OkHttpClient();
        String[] urls = new String[2];
        File[] files = {red, blue};
        for (int i = 0; i < 2; i++) {
            urls[i] = ((TextView) list.getChildAt(i).findViewById(R.id.url_tvw)).getText().toString();
            byte[] served = http.newCall(new Request.Builder().url(urls[i]).build()).execute().body().bytes();
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), served);
        }

        list.getChildAt(1).findViewById(R.id.copy_tvw).performClick();
        assertEquals(urls[1], clipboard());
        assertEquals(main.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());

        links.findViewById(R.id.dialog_menu_ivw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals(urls[0] + "\n" + urls[1], clipboard());
    }
}
