package com.Belnofen.WoodenLetter.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's web view: JavaScript on, links open inside it, the SwipeRefreshLayout holding it stops
 * spinning when a page has loaded, and file inputs open a picker whose result the host activity
 * hands to handleActivityResult.
 */
public class WoodWebView extends WebView {
    private static final int FILE_CHOOSER_REQUEST = 0x5757;
    private ValueCallback<Uri[]> filePathCallback;

    public WoodWebView(Context context) {
        this(context, null);
    }

    public WoodWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (view.getParent() instanceof SwipeRefreshLayout)
                    ((SwipeRefreshLayout) view.getParent()).setRefreshing(false);
            }
        });
        setWebChromeClient(new ChromeClient());
    }

    /**
     * Pulling the layout down reloads the page.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this::reload);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    public static class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
            ((WoodWebView) webView).filePathCallback = callback;
            ((Activity) webView.getContext()).startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
            return true;
        }
    }
}
