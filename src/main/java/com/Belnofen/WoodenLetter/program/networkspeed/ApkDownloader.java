/*
 * Finds an app's download link by loading its page in an off-screen WebView and running the page's
 * download button with injected JavaScript. The WebView's download listener receives the resulting
 * URL, passes it to the callback and then releases the WebView, so nothing is downloaded here.
 * Call setCallback before start, because the URL is only delivered through the callback.
 */
package com.Belnofen.WoodenLetter.program.networkspeed;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Belnofen.WoodenLetter.webview.WoodWebView;

public class ApkDownloader {
    private DownloadWebView webView;
    private Context context;
    private DownloadCallback callback;

    public ApkDownloader(Context context){
        this.context = context;
    }

    /**
     * Returns this so that setting the callback and calling start can be chained in one
     * expression.
     */
    public ApkDownloader setCallback(DownloadCallback callback){
        this.callback = callback;
        return this;
    }

    /**
     * The page load starts in the DownloadWebView constructor, and the view is never attached to a
     * layout.
     */
    public void start(){
        // 只是利用 WebView 来模拟点击下载，不用显示出来
        webView = new DownloadWebView(context);
    }

    public void release(){
        // 释放 WebView 的内存
        webView.removeAllViews();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView = null;
        }
    }

    private class DownloadWebView extends WoodWebView {
        /**
         * Keeps the click script to a single run when a later page load finishes.
         */
        private boolean scriptInjected = false;

        public DownloadWebView(Context context) {
            super(context);

            loadUrl("https://www.coolapk.com/apk/com.Belnofen.WoodenLetter");

            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!scriptInjected){
                        view.loadUrl("javascript:document.getElementsByClassName(\"apk_topbar_btn\")[0].parentElement.onclick()");
                        scriptInjected = true;
                    }
                    super.onPageFinished(view, url);
                }
            });
            setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                    onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength));
        }

        private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The URL is reported before release runs, so the callback runs while the WebView
            // still exists.
            callback.complete(url);
            release();
        }
    }

    public interface DownloadCallback{
        void complete(String apkUrl);
    }

}
