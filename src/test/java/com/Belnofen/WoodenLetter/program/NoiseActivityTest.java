/*
 * Checks the noise meter with a fake microphone: a Robolectric audio source fills every read with
 * one sample value, and the test changes that value to move the shown level. The screen first asks
 * for the record permission, shows 0 DB until it is granted, then shows the level and a loudness
 * category. The BusyMicrophone shadow makes recorder setup fail, to check the error path. After
 * each test, stop clears the activity's recording flag and the fake source so nothing carries
 * over.
 */
package com.Belnofen.WoodenLetter.program;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Parcel;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoiseActivityTest {
    /**
     * Kept in a field so stop can reach the activity the test opened.
     */
    private NoiseActivity activity;

    @After
    public void stop() {
        // Null when a test fails before opening the screen.
        if (activity != null)
            activity.recording = false;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void asksForMicrophoneThenShowsLevelOfSamples() {
        // Every sample at 1000: mean square 10^6, 60 DB; then silence.
        short[] sample = {1000};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Fills exactly the requested range and reports every sample read, so each buffer
                // has the same level.
                Arrays.fill(data, offset, offset + size, sample[0]);
                return size;
            }
        });
        activity = AppRoute.open("噪音测量");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TextView db = activity.findViewById(R.id.dbValueTvw);
        TextView surround = activity.findViewById(R.id.surroundTvw);
        // Before the permission is granted nothing is measured and the level shows 0 DB.
        assertEquals("0 DB", db.getText().toString());

        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not call the result callback itself, so the test calls it with a
        // granted answer.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRoute.waitFor(() -> db.getText().toString().equals("60 DB"));
        assertEquals(activity.getString(R.string.noise_50), surround.getText().toString());

        sample[0] = 0;
        // With every sample at 0 the level falls to 0 DB and the category to the quietest one.
        AppRoute.waitFor(() -> db.getText().toString().equals("0 DB"));
        assertEquals(activity.getString(R.string.noise_25_less_than), surround.getText().toString());
    }

    /** A microphone that another app holds: the recorder does not initialise. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Returning AudioRecord.ERROR from native setup leaves the recorder uninitialised; the
         * parameter list has to match the platform method for the shadow to be applied.
         */
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int format, int bufferSize, int[] session, Parcel source,
                long nativeRecord, int maxHistory, int halFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneIsNotRecorded() {
        // Granting the permission before opening skips the request, so recording is attempted at
        // once and meets the busy microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = AppRoute.open("噪音测量");
        // The failed recorder must leave recording off and show the error toast.
        assertFalse(activity.recording);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
