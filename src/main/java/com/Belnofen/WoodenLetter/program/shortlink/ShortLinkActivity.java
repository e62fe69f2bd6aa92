/*
 * Turns a URL typed into the input field into a short link, or a short link back into the long
 * URL, and writes the result into the output field. Shortening hands the formatted URL to
 * ShortLinkGenerator, while restoring sends its own HTTP GET. Both run on an AsyncTask, so the
 * network call happens off the UI thread and the result comes back through onPostExecute. onResume
 * pre-fills the input from the clipboard whenever the clipboard holds an http or https URL.
 */
package com.Belnofen.WoodenLetter.program.shortlink;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.song.woodbox.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class ShortLinkActivity extends BaseActivity implements View.OnClickListener {
    private EditText inputEdit;

    /**
     * Sends the input to the lookup endpoint and shows the "url_long" it returns. Empty input only
     * shows a snackbar and starts no request.
     */
    private void restoreLongUrl(EditText output, View view) {
        final String input = inputEdit.getText().toString();
        if (input.isEmpty()) {
            showSnackbarRes(R.string.please_input_text);
            return;
        }
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // The input is encoded into the query string, so its own "&", "#" or spaces stay in it.
                String shortUrl = params[0];
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Only the write timeout is raised to 10 seconds; connect and read timeouts keep
                // OkHttp's defaults.
                builder.writeTimeout(10, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();
                Request request = new Request.Builder()
                        .url("http://shortlink.example/letter/api/v1/link.php?short=" + Uri.encode(shortUrl))
                        .build();
                try {
                    // A blocking call is allowed here because doInBackground runs on a worker
                    // thread.
                    String result = client.newCall(request).execute().body().string();
                    JSONArray array = new JSONArray(result);
                    // The reply must be a JSON array, and only its first element is read. An empty
                    // array or a missing key throws JSONException, which ends in null.
                    return array.getJSONObject(0).getString("url_long");
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    // Returning null is the failure signal: onPostExecute turns it into the
                    // "conversion failed" snackbar.
                    return null;
                }
            }

            // Runs on the UI thread, so it can update the output field that belongs to the
            // activity.
            protected void onPostExecute(String response) {
                if (response == null) {
                    showSnackbarRes(R.string.conversion_failed);
                } else {
                    output.setText(response);
                    super.onPostExecute(response);
                }
            }
        }.execute(input);
    }

    private void generateShortUrl(EditText output, View view) {
        final String input = inputEdit.getText().toString();
        if (input.isEmpty()) {
            showSnackbarRes(R.string.please_input_text);
            return;
        }
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String originUrl = params[0];
                // The raw input is passed through AppUtil.formatUrl before it is shortened; the
                // restore path sends the input unformatted.
                String longUrl = AppUtil.formatUrl(originUrl);
                // A blocking call that yields the short URL, or null on any failure, which
                // onPostExecute then reports.
                return new ShortLinkGenerator(ShortLinkActivity.this.activity)
                        .setLongUrl(longUrl)
                        .fetchShortUrl();
            }

            protected void onPostExecute(String response) {
                if (response == null) {
                    showSnackbarRes(R.string.conversion_failed);
                } else {
                    output.setText(response);
                    super.onPostExecute(response);
                }
            }
        }.execute(input);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View view) {
        // Only logs the view; the buttons use the lambdas set in onCreate, not this listener.
        logDebug(view);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);
        inputEdit = findViewById(R.id.textEdtTxt);
        PerfectButton toShortUrl = findViewById(R.id.toBtn);
        PerfectButton toLongUrl = findViewById(R.id.reductionBtn);
        EditText outputEdit = findViewById(R.id.outEdtTxt);
        // Copies whatever the output field currently holds, even when it is empty.
        findViewById(R.id.copy_ivw).setOnClickListener(v -> copyText(outputEdit, v));
        toShortUrl.setText(R.string.generate_short_url);
        toLongUrl.setText(R.string.reduction_long_url);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.短链生成与还原);
        inputEdit.setHint(R.string.hint_input_url);
        outputEdit.setHint(R.string.conversion_output);
        toShortUrl.setOnClickListener(v -> generateShortUrl(outputEdit, v));
        toLongUrl.setOnClickListener(v -> restoreLongUrl(outputEdit, v));
    }

    @Override
    protected void onResume() {
        // Any failure while reading the clipboard, such as no primary clip, an empty clip or an
        // item with no text, is swallowed so the screen still resumes.
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboardManager.getPrimaryClip();
            String input = clipData.getItemAt(0).getText().toString();
            if ((input.startsWith("http://") || input.startsWith("https://"))) {
                // Guards against onResume running before onCreate has assigned inputEdit.
                if (inputEdit != null) {
                    inputEdit.setText(input);
                }
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    private void copyText(EditText outputEdit, View view) {
        AppUtil.copyToClipboard(outputEdit.getText().toString());
        showToastRes(R.string.copy_completed);
    }

}
