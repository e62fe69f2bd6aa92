/*
 * Builds GET requests to one fixed API base with OkHttp and runs them either blocking or
 * asynchronously. Callers chain setApiPath, then addParam calls, then executeSync or enqueue, and
 * buildCall joins the stored url and the query params into the request URL. With enqueue, a
 * failure is shown as a toast on the main thread, while a response goes to the ResultHandler if
 * one is set, otherwise to the ResponseCallback.
 */
package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequester {
    private String url;
    private Context context;
    private ResultHandler callback;
    private ResponseCallback listener;
    private Handler handler;

    /**
     * Collects the query pairs that buildCall appends after the "?".
     */
    QueryParams params = new QueryParams();

    public HttpRequester(Context context) {
        // Bound to the context's main looper, so failure handling can touch UI although OkHttp
        // reports from a background thread.
        handler = new Handler(context.getMainLooper());
        this.context = context;
    }

    public HttpRequester setResponseListener(ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces url with the base plus api and ".php?"; must be called before buildCall, which
     * reads url.
     */
    public HttpRequester setApiPath(String api) {
        url = "http://api.example/letter/api/v1/" + api + ".php?";
        return this;
    }

    public HttpRequester addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Blocks the calling thread; returns the body, which the caller must close, or null on
     * IOException.
     */
    public ResponseBody executeSync() {
        Call call = buildCall();
        try {
            return call.execute()
                    .body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Call buildCall() {
        // Adds "?" only when url lacks one; setApiPath always ends url with it, so the params
        // follow directly.
        String requestUrl = url + (url.endsWith("?") ? "" : "?") + params.toString();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder()
                .method("GET",null)
                .url(requestUrl)
                .build();
        return okHttpClient.newCall(request);
    }

    public void enqueue() {
        Call call = buildCall();
        call.enqueue(new Callback() {
            private void handleFailure(IOException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this off the main thread, so the toast and onFailure are posted to
                // the main looper.
                handler.post(() -> handleFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (callback != null) {
                    try {
                        callback.onSuccess(body);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (listener != null) {
                    try {
                        listener.onResponse(body);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empty base methods, so callers override only what they need.
     */
    public static class ResultHandler {

        public void onSuccess(ResponseBody body) throws IOException {
        }

        public void onFailure() {
        }
    }

    public interface ResponseCallback {
        void onResponse(ResponseBody body) throws IOException;
    }
}
