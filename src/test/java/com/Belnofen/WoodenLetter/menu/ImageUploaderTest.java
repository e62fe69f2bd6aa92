/*
 * A Robolectric test for the image-to-link tool. It writes two 16x16 PNG files, opens the tool
 * from ToolMenu, confirms the tool's prompt, and answers the multi-pick request with both files
 * through Pictures.pick. It then waits for the links dialog, checks that some progress dialog
 * showed 2/2, fetches each returned URL with OkHttp and compares the bytes with the source file.
 * Last, it checks the copy action on one row and the popup menu entry that copies every link, one
 * per line.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploaderTest {
    @Test
    public void pickedImagesAreUploadedAndTheirLinksCopied() throws IOException {
        LetterActivity main = AppRoute.main();
        File red = Pictures.png("red.png", 16, 16, (x, y) -> Color.RED);
        File blue = Pictures.png("blue.png", 16, 16, (x, y) -> Color.BLUE);
        new ToolMenu(main).openToolByName(main.getString(R.string.图片转链接));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work, so the pick intent has been started before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The pick request must allow choosing more than one image.
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Pictures.pick(main, red, blue);

        // Waits until a showing dialog holds the links list.
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog links = ShadowDialog.getLatestDialog();
        boolean progressShown = false;
        // Searches every dialog shown so far, not only the latest one, for a progress text that
        // reached 2/2.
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
        // Rows follow the pick order, so row 0 must be the red file and row 1 the blue one.
        for (int i = 0; i < 2; i++) {
            urls[i] = ((TextView) list.getChildAt(i).findViewById(R.id.url_tvw)).getText().toString();
            assertTrue(urls[i], urls[i].startsWith("https://")); // sent and given back encrypted
            // Each URL is fetched over HTTP, and the body must equal the picked file byte for
            // byte.
            byte[] served = http.newCall(new Request.Builder().url(urls[i]).build()).execute().body().bytes();
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), served);
        }

        // The copy action on row 1 puts only that row's URL on the clipboard and shows
        // copy_completed.
        list.getChildAt(1).findViewById(R.id.copy_tvw).performClick();
        assertEquals(urls[1], AppRoute.clipboard());
        assertEquals(main.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());

        // Opens the dialog's menu; idling lets the popup appear before it is looked up.
        links.findViewById(R.id.dialog_menu_ivw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 0 copies all links, joined by a newline in row order.
        menu.performItemClick(null, 0, 0);
        assertEquals(urls[0] + "\n" + urls[1], AppRoute.clipboard());
    }
}
