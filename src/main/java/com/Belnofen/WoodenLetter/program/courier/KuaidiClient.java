/*
 * Fetches tracking data for one courier number over HTTP and reports it through a QueryCallback.
 * Callers chain create, setQuery and setCallback, then call execute, which sends an asynchronous
 * GET and returns at once. The JSON reply is parsed on OkHttp's background thread, so callback
 * methods also run there.
 */
package com.Belnofen.WoodenLetter.program.courier;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuaidiClient {

    private QueryCallback callback;
    private String query;
    private final String apiUrl = "http://courier.example/letter/api/v1/kuaidi.php?q=%s";

    private KuaidiClient() {
    }

    public static KuaidiClient create() {
        return new KuaidiClient();
    }

    public KuaidiClient setCallback(QueryCallback callback) {
        this.callback = callback;
        return this;
    }

    public KuaidiClient setQuery(String query) {
        this.query = query;
        return this;
    }

    /**
     * A null query becomes an empty parameter; otherwise the value is form-encoded, e.g. "SF 12/3"
     * becomes "SF+12%2F3". UTF-8 is always supported, so the checked exception is only rethrown
     * unchecked.
     */
    private static String encodeQuery(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void execute() {
        // A new client with a 10-second connect timeout is built on every call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .get()
                .url(String.format(apiUrl, encodeQuery(query)))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    // The body is read in full before close, since closing first would leave
                    // nothing to read.
                    String responseBody = response.body().string();
                    response.close();
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        // Expected shape: status 0 means failure. Otherwise data.status and
                        // data.messages hold the result. Malformed JSON or missing keys land in
                        // the catch below, which reports a failure.
                        if (json.getInt("status") == 0) {
                            callback.onFailure();
                            return;
                        }
                        JSONObject data = json.getJSONObject("data");
                        String status = data.getString("status");
                        JSONArray messages = data.getJSONArray("messages");
                        // onSuccess runs inside the try, so an exception thrown by the callback
                        // itself is also reported as onFailure.
                        callback.onSuccess(status, messages);
                    } catch (Exception e) {
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
