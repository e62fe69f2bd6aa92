/*
 * Measures ambient sound from the microphone and shows the level in decibels with a description of
 * the surroundings. onCreate asks for the record-audio permission if it is missing; otherwise it
 * starts recording at once, or after the grant arrives in onRequestPermissionsResult.
 * startRecording creates an 8 kHz, 16-bit AudioRecord and a thread running recordLoop. That loop
 * reads a buffer, computes a level and posts it to the UI roughly every 300 ms until onDestroy
 * clears the volatile flag. The loop thread then stops and releases the recorder itself.
 */
package com.Belnofen.WoodenLetter.program;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.song.woodbox.R;

public class NoiseActivity extends BaseActivity {
    /**
     * This is computed once when the class loads, and the same value sets both the recorder's
     * buffer and the read buffer length.
     */
    static final int bufferSize = AudioRecord.getMinBufferSize(8000,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * The flag is volatile so the loop thread sees the write from onDestroy without locking.
     */
    volatile boolean recording;
    /**
     * This object serves as the monitor for the timed wait that paces the loop.
     */
    Object lock;
    AudioRecord recorder;
    private TextView dbText, surroundText;
    private Thread recordThread;

    private void showNoiseLevel(double dbCount) {
        // The value is truncated toward zero, so 69.9 shows as 69 and falls in the 50 band.
        int db = (int) dbCount;
        dbText.setText(db + " DB");
        // The bands are 70 and up, 50 to 69, 25 to 49, and below 25. By the last test every
        // remaining value is below 25, so that test always holds.
        if (db >= 70) {
            surroundText.setText(R.string.noise_70);
        } else if (db >= 50)
            surroundText.setText(R.string.noise_50);
        else if (db >= 25)
            surroundText.setText(R.string.noise_25);
        else if (db <= 25)
            surroundText.setText(R.string.noise_25_less_than);
    }

    private void recordLoop() {
        recorder.startRecording();
        short[] buffer = new short[bufferSize];
        while (recording) {
            // read blocks until samples arrive and returns the number of shorts read, or a
            // negative error code that makes the sum loop below run zero times.
            int bufferReadSize = recorder.read(buffer, 0, bufferSize);
            long volumeSum = 0;
            for (int i = 0; i < bufferReadSize; i++) {
                // Each square fits in an int, since 32768 squared is 1,073,741,824. The sum is
                // kept in a long so that adding many squares does not overflow.
                volumeSum += buffer[i] * buffer[i];
            }
            // Mean of the squared samples, expressed in decibels
            double amplitude = (double) volumeSum / bufferReadSize;
            // For example, samples that are all ±100 give a mean square of 10,000, and 10 ×
            // log10(10000) = 40 dB. A zero, negative or NaN mean, as from silence or a read of 0
            // samples (0/0), shows as 0.
            double dbCount = amplitude > 0 ? 10 * Math.log10(amplitude) : 0;
            runOnUiThread(() -> showNoiseLevel(dbCount));
            synchronized (lock) {
                try {
                    // The wait spaces out the updates to about one every 300 ms plus the time the
                    // read takes.
                    lock.wait(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleanup runs on the loop thread after the flag drops, so onDestroy does not wait for it.
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_noise);
        dbText = findViewById(R.id.dbValueTvw);
        surroundText = findViewById(R.id.surroundTvw);
    }

    @Override
    protected void initData() {
    }

    public void startRecording() {
        // This check stops a second recorder from being created while a loop is running.
        if (recording) {
            Log.e("AudioRecord", "还在录着呢");
            return;
        }
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // When the recorder fails to initialize, the flag stays false, so a later call can try
        // again.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("sound", "mAudioRecord初始化失败");
            showToastRes(R.string.error);
            return;
        }
        recording = true;
        recordThread = new Thread(this::recordLoop);
        recordThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock is created before startRecording can run, because recordLoop synchronizes on
        // it.
        lock = new Object();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Below API 23, permissions are granted at install time, so no request is made there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.RECORD_AUDIO;
                // Request code 0 is matched in onRequestPermissionsResult.
                requestPermissions(permissions, 0);
            }
        } else startRecording();
    }

    @Override
    protected void onDestroy() {
        // This only clears the flag. The loop notices it after its current read and wait, then
        // cleans up.
        recording = false;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was cancelled, and then nothing starts.
        if (requestCode == 0 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
