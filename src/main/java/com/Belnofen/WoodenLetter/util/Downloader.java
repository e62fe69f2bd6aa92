package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.Belnofen.WoodenLetter.feature.HttpClientHolder;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to a file with the shared OkHttp client. Progress and the result are delivered
 * on the UI thread.
 */
public class Downloader {

    public static class DownloadBuilder {
        private final Handler handler;
        private String url;
        private String savePath;
        private DownloadCallback callback = new DownloadCallback();

        public DownloadBuilder(Context context) {
            handler = new Handler(context.getMainLooper());
        }

        public DownloadBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadBuilder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public DownloadBuilder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Without a save path the file goes to the download folder under the URL's last path
         * segment.
         */
        public void start() {
            if (savePath == null)
                savePath = FileHelper.getDownloadDir() + "/" + Uri.parse(url).getLastPathSegment();
            Request request = new Request.Builder().url(url).build();
            HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
                private int percent = -1;

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful())
                            throw new IOException("HTTP " + response.code());
                        ProgressResponseBody body = new ProgressResponseBody(response.body(), this::onRead);
                        FileUtils.copyInputStreamToFile(body.byteStream(), new File(savePath));
                    } catch (IOException e) {
                        handler.post(() -> callback.onError(call, e));
                        return;
                    } finally {
                        response.close();
                    }
                    handler.post(() -> callback.onSuccess(savePath));
                }

                /**
                 * Posts each whole percent once; a body of unknown length reports none.
                 */
                private void onRead(long bytesRead, long contentLength, boolean done) {
                    if (contentLength <= 0 || bytesRead * 100 / contentLength == percent)
                        return;
                    percent = (int) (bytesRead * 100 / contentLength);
                    final int progress = percent;
                    handler.post(() -> callback.onProgress(progress));
                }
            });
        }
    }

    /**
     * Override the calls that are wanted; the others do nothing.
     */
    public static class DownloadCallback {
        public void onProgress(int percent) {
        }

        public void onSuccess(String path) {
        }

        public void onError(Call call, Exception e) {
        }
    }
}
