/*
 * Robolectric tests for the web page screen: each one builds WebActivity from createIntent with a
 * fixed page URL and an optional title. The shadow WebView loads nothing by itself, so the tests
 * call its chrome client, view client and download listener by hand. They check the loaded URL,
 * the refresh spinner, which title the action bar keeps, and an APK download followed by its
 * progress dialog, the saved file and the install intent.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.webview.WoodWebView;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Every test in this class loads this one page.
     */
    private static final String PAGE = "http://tools.example/zhihu_video_help.html";

    /**
     * Clears stored data, then creates, starts and resumes the activity; a null title leaves the
     * action bar free to take the page's own title.
     */
    private static WebActivity open(String title) {
        AppRoute.freshDataPreferences();
        return Robolectric.buildActivity(WebActivity.class, WebActivity.createIntent(PAGE, title)).setup().get();
    }

    @Test
    public void loadsUrlTakesPageTitleAndStopsSpinner() {
        WebActivity activity = open(null);
        WoodWebView view = activity.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(view);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getParent();
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The spinner should be on while the first load is pending.
        assertTrue(swipe.isRefreshing());

        // The callbacks run in the order of a real load, the title first and then the finish.
        page.getWebChromeClient().onReceivedTitle(view, "Help");
        page.getWebViewClient().onPageFinished(view, PAGE);

        assertEquals("Help", activity.getSupportActionBar().getTitle().toString());
        assertFalse(swipe.isRefreshing());
        // a pull reloads the page
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The listener was read from SwipeRefreshLayout's private mListener field by reflection,
        // and one call of it must give exactly one reload.
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void givenTitleStaysOverPageTitle() {
        // A title passed in the intent wins, so the page title that arrives later must not replace
        // it.
        WebActivity activity = open("OkHttp");
        WoodWebView view = activity.findViewById(R.id.web_view);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "square/okhttp");
        assertEquals("OkHttp", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void apkLinkIsDownloadedWithProgressAndInstalled() {
        // Registers the apk extension on the shadow MimeTypeMap, which does not hold this mapping
        // until it is added.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        WebActivity activity = open(null);
        // Lets the package manager report that package installs may be requested.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        WoodWebView view = activity.findViewById(R.id.web_view);

        // Fires the listener with a URL, a user agent, an empty content disposition, the APK mime
        // type and a length of 0.
        shadowOf(view).getDownloadListener().onDownloadStart("http://tools.example/files/toolbox-7.1.0.apk",
                "WebView", "", "application/vnd.android.package-archive", 0);

        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.percent_tvw);
        // Polls until an activity start is queued; by then the progress text should read 100% and
        // the dialog should be closed.
        AppRoute.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100%", percent.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The file is named after the app, not after the name in the URL, and must be larger than
        // 1048576 bytes.
        assertTrue(new File(FileHelper.getDownloadDir(), AppUtil.getAppName() + ".apk").length() > 1048576);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
