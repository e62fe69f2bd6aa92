/*
 * Shows a web page inside a pull-to-refresh container, taking the title resource id and the URL
 * from the starting intent. Activity results are passed on to the web view. When the page starts a
 * download, the file is fetched to a fixed path in the download directory while a horizontal
 * progress dialog tracks it. On success, installation of the file is requested and the dialog is
 * dismissed.
 */
package com.Belnofen.WoodenLetter.program;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.webview.WoodWebView;
import com.song.woodbox.R;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class KeAppActivity extends BaseActivity {
    /**
     * The web view is built in code, not inflated, so it has to be added to the refresh layout
     * before its layout params are read.
     */
    private WoodWebView webView;

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded after the base class handles it, so the web view receives every
        // result this activity gets.
        webView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_robot);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The extra is a string resource id, not text, because setTitle receives an int.
        toolbar.setTitle(getIntent().getIntExtra("title", 0));
        SwipeRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        webView = new WoodWebView(this);
        refreshLayout.addView(webView);
        // getLayoutParams returns params here only because addView above assigned defaults; both
        // dimensions are then widened to fill the container.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(layoutParams);
        // The web view gets the refresh layout it sits in.
        webView.setRefreshLayout(refreshLayout);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                final HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(KeAppActivity.this);
                progressDialog.setTitleText("正在下载即刻");
                // The maximum is 100, so the values passed to onProgress are read as percentages.
                progressDialog.setMax(100);
                new Downloader.DownloadBuilder(
                        KeAppActivity.this
                ).setUrl(url).setSavePath(FileHelper.getDownloadDir() + "/jike.apk")
                        .setCallback(new Downloader.DownloadCallback() {
                            @Override
                            public void onProgress(int progress) {
                                progressDialog.setProgress(progress);
                                super.onProgress(progress);
                            }

                            @Override
                            public void onSuccess(String downloadedFilePath) {
                                // Installation of the downloaded file is requested through
                                // AndPermission. The dismiss is posted to the UI thread because
                                // the dialog must be closed there.
                                AndPermission.with(KeAppActivity.this).install().file(new File(downloadedFilePath)).start();
                                runOnUiThread(() -> dismissDialog(progressDialog));
                                super.onSuccess(downloadedFilePath);
                            }
                        }).start();
                // The OK handler is empty, so the button adds nothing beyond the dialog's own
                // default behaviour.
                progressDialog.setPositiveButton(
                        android.R.string.ok,
                        (dialog, which) -> onDialogOk(dialog, which)
                );
                progressDialog.show();
            }

            private void onDialogOk(DialogInterface dialog, int which) {
            }

            private void dismissDialog(HorizontalProgressDialog progressDialog) {
                progressDialog.dismiss();
            }
        });
    }
}
