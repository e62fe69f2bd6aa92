/*
 * Measures download speed. On creation it asks ApkDownloader for a download URL. A worker thread
 * then fetches that URL five times in a row and adds each body's size and elapsed time to two
 * fields. When the loop ends, the UI thread turns those totals into an average rate and shows it.
 */
package com.Belnofen.WoodenLetter.program.networkspeed;

import android.os.Bundle;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.song.woodbox.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetworkSpeedActivity extends BaseActivity {

    /**
     * These are totals across all five downloads; they are written on the worker thread and read
     * only after the loop ends.
     */
    private int totalBytes;
    private int totalTimeMillis;
    private TextView speedView;

    private void showSpeed() {
        // Example: 10,485,760 bytes in 5,000 ms gives average 1000 and speed 10485760 / 5 / 1000 =
        // 2097 bytes per ms; then 2097 * 1000 / 1048576 ≈ 1.9998, which formats to "2" and shows
        // as 2.0 MB/S.
        int average = totalTimeMillis / 5;
        // Failed downloads add no bytes: when all fail there is no speed to show.
        if (totalBytes == 0) {
            speedView.setText(R.string.download_failed);
            return;
        }
        // Downloads quicker than the clock's millisecond count as one millisecond.
        int speed = totalBytes / 5 / Math.max(average, 1);
        // Locale.US forces a dot as the decimal separator, so Double.parseDouble can read the
        // formatted text back on any device locale.
        double mb = Double.parseDouble(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(speed * 1000 / 1024.0 / 1024.0));
        speedView.setText(String.format("%s MB/S", mb));
    }

    private void showTesting() {
        speedView.setText(R.string.testing);
    }

    private void runSpeedTest(String url) {
        runOnUiThread(this::showTesting);
        // The downloads run one after another, so each timing covers only one transfer.
        for (int i = 0; i < 5; i++) {
            long t0 = System.currentTimeMillis();
            Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
            try {
                // The whole body is read into memory, so the time covers the full transfer and not
                // just the response headers.
                byte[] bytes = Objects.requireNonNull(call.execute().body()).bytes();
                int time = (int) (System.currentTimeMillis() - t0);
                totalTimeMillis += time;
                totalBytes += bytes.length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(this::showSpeed);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_network_speed);
        speedView = findViewById(R.id.speedNumTvw);
    }

    @Override
    protected void initData() {

    }

    public void startTest(String url) {
        new Thread(() -> runSpeedTest(url)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startTest receives the discovered download URL and runs the measurement on a new thread.
        new ApkDownloader(this).setCallback(this::startTest).start();
    }
}
