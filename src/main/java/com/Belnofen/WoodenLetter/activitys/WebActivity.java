/*
 * Shows a URL in the app's own WebView screen. The factory methods build an ACTION_VIEW intent
 * whose data is the URL and whose class is pinned to this activity. onCreate loads that URL and
 * wires the page title, pull-to-refresh and activity results to the WebView. APK links are
 * downloaded with a progress dialog and then handed to the system installer. An optional "title"
 * extra fixes the toolbar title, and "toolbar_enabled" set to false hides the toolbar.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.webview.WoodWebView;
import com.song.woodbox.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class WebActivity extends BaseActivity {
    /**
     * Title from the intent's "title" extra. While it is null, the page titles reported by the
     * WebView are shown instead.
     */
    private String title;

    public static Intent createIntent(String url, String title) {
        Intent intent = createUrlIntent(url);
        if (title != null)
            intent.putExtra("title", title);
        return intent;
    }

    /**
     * Setting the class name to this package's WebActivity makes the intent explicit, so the URL
     * opens here and not in an outside browser.
     */
    public static Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClassName(AppUtil.getContext().getPackageName(), WebActivity.class.getName());
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Expects the intent data to be set, as both factory methods do.
        String url = getIntent().getData().toString();
        title = getIntent().getStringExtra("title");
        boolean isToolbarEnable = getIntent().getBooleanExtra("toolbar_enabled", true);

        WoodWebView view = findViewById(R.id.web_view);
        view.loadUrl(url);
        view.setWebChromeClient(new WoodWebView.ChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title passed by the caller wins; page titles only fill the toolbar when none
                // was given.
                if (WebActivity.this.title == null)
                    getSupportActionBar().setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        // The layout must place the WebView directly inside a SwipeRefreshLayout, because its
        // parent is cast to one here.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.getParent();
        swipe.setColorSchemeColors(ColorUtils.getThemeColor(activity), ColorUtils.getAccentColor(activity));
        swipe.setRefreshing(true);
        view.setRefreshLayout(swipe);
        // Results returned to this activity are forwarded to the WebView's handleActivityResult.
        addResultListener(view::handleActivityResult);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (title != null)
            getSupportActionBar().setTitle(title);

        if (!isToolbarEnable) {
            toolbar.setVisibility(View.GONE);
        }

        view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only downloads whose MIME type maps to the "apk" extension are handled. Any
                // other download is ignored.
                String fileExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
                if ("apk".equals(fileExt)) {
                    HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(WebActivity.this);
                    progressDialog.setTitleText("正在下载应用..");
                    // A max of 100 lets the callback's progress value be shown directly as a
                    // percentage.
                    progressDialog.setMax(100);
                    // Every APK is saved to the same path: the app's name plus ".apk" in the
                    // download directory.
                    new Downloader.DownloadBuilder(WebActivity.this)
                            .setUrl(url)
                            .setSavePath(FileHelper.getDownloadDir() + "/" + AppUtil.getAppName() + ".apk")
                            .setCallback(new Downloader.DownloadCallback() {
                                @Override
                                public void onProgress(int progress) {
                                    progressDialog.setProgress(progress);
                                    super.onProgress(progress);
                                }

                                @Override
                                public void onSuccess(String filepath) {
                                    AndPermission.with(WebActivity.this)
                                            .install()
                                            .file(new File(filepath))
                                            .start();

                                    // runOnUiThread posts the dismiss to the main thread, where
                                    // dialogs must be changed.
                                    runOnUiThread(() -> progressDialog.dismiss());

                                    super.onSuccess(filepath);
                                }
                            }).start();
                    // The OK button's handler does nothing by itself.
                    progressDialog.setPositiveButton(android.R.string.ok, WebActivity::ignoreDialogClick);
                    progressDialog.show();
                }
            }
        });
    }

}
