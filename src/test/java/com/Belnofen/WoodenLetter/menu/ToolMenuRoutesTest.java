/*
 * Checks ToolMenu tools that open a page, a list or another screen; openTool opens each one by
 * label on a fresh LetterActivity. fetchSource drives the page-source tool by filling in the URL
 * dialog and submitting it. Those tests then wait for either a TextReadActivity holding the
 * fetched text or an error toast. The other tests inspect the started intent, the device-info list
 * and its copy button, or the toolbar title of the opened ExchangeActivity.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.activitys.TextReadActivity;
import com.Belnofen.WoodenLetter.program.common.ExchangeActivity;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ToolMenu's tools that show a page, a list or another screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolMenuRoutesTest {
    private static LetterActivity openTool(int tool) {
        LetterActivity main = AppRoute.main();
        new ToolMenu(main).openToolByName(main.getString(tool));
        return main;
    }

    /**
     * Returns right after submitting; the fetch finishes later, so callers must wait for its
     * result.
     */
    private static LetterActivity fetchSource(String url) {
        LetterActivity main = openTool(R.string.网页源码获取);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_edt)).setText(url);
        input.findViewById(R.id.complete_btn).performClick();
        return main;
    }

    @Test
    public void pageSourceOpensInTextReader() throws IOException {
        // No scheme is given, yet the page must still be fetched and shown.
        LetterActivity main = fetchSource("tools.example/zhihu_video_help.html");
        AppRoute.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        TextReadActivity reader = AppRoute.started(main);
        String page;
        // The expected text is the StubServer resource with the same name, trimmed before the
        // comparison.
        try (InputStream in = StubServer.class.getResourceAsStream("zhihu_video_help.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        assertEquals(main.getString(R.string.web_source_code), ((TextView) reader.findViewById(R.id.title_tvw)).getText().toString());
        assertEquals(page, ((TextView) reader.findViewById(R.id.contentTvw)).getText().toString());
    }

    @Test
    public void pageSourceFailureShowsGetError() {
        // Names under .invalid never resolve, so the fetch fails.
        LetterActivity main = fetchSource("http://no-such-host.invalid/");
        AppRoute.waitFor(() -> main.getString(R.string.get_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed fetch opens no reader.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void deviceInfoListsBuildFieldsAndCopiesAll() {
        openTool(R.string.查看设备详细信息);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        // 17 rows in NAME:value form, starting with BRAND and MODEL.
        assertEquals(17, rows.getCount());
        assertEquals("BRAND:" + Build.BRAND, rows.getItem(0));
        assertEquals("MODEL:" + Build.MODEL, rows.getItem(1));
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++)
            all.append(i == 0 ? "" : "\n").append(rows.getItem(i));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all.toString(), AppRoute.clipboard());
    }

    @Test
    public void zhihuVideoHelpOpensItsPage() {
        LetterActivity main = openTool(R.string.知乎视频扩展);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page opens in a view intent with http added to the address.
        assertEquals(Uri.parse("http://tools.example/zhihu_video_help.html"), view.getData());
    }

    @Test
    public void md5AndPhoneLocationOpenExchangeInTheirModes() {
        int[] tools = {R.string.MD5加密, R.string.归属地查询};
        for (int tool : tools) {
            // Both tools start ExchangeActivity, whose toolbar title must be the tool's own label.
            ExchangeActivity exchange = AppRoute.started(openTool(tool));
            Toolbar toolbar = exchange.findViewById(R.id.exchangeToolbar);
            assertEquals(exchange.getString(tool), toolbar.getTitle().toString());
        }
    }
}
