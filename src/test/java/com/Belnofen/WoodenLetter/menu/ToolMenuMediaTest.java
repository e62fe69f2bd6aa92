/*
 * Drives two ToolMenu tools in a Robolectric LetterActivity and checks what they write to disk.
 * Each test opens a tool by its label string and then waits on the snackbar text through
 * AppRoute.waitFor, because the tool reports its outcome there. The wallpaper test sets a known
 * bitmap on WallpaperManager and decodes the saved PNG. The audio tests register tracks with
 * ShadowMediaExtractor under the video's path. extract() answers the tool's picker with that file
 * and returns once a final message replaces the working one.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Bitmap hold real pixels, so the colour set by eraseColor can be read
 * back with getPixel after the PNG round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolMenuMediaTest {
    @Test
    public void currentWallpaperIsSavedAsPng() throws Exception {
        LetterActivity main = AppRoute.main();
        Bitmap wallpaper = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff3366cc);
        WallpaperManager.getInstance(main).setBitmap(wallpaper);

        new ToolMenu(main).openToolByName(main.getString(R.string.获取当前壁纸));
        String saved = main.getString(R.string.saved_to);
        AppRoute.waitFor(() -> String.valueOf(AppRoute.snackbar(main)).startsWith(saved));
        File[] files = FileHelper.getPictureDir("wallpaper").listFiles();
        // The wallpaper folder must hold only this run's file; a leftover from another save would
        // break both the count and the name check below.
        assertEquals(1, files.length);
        assertTrue(AppRoute.snackbar(main).endsWith("WoodenLetter/picture/wallpaper/" + files[0].getName()));
        byte[] png = Files.readAllBytes(files[0].toPath());
        Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(40, read.getWidth());
        // (20, 15) is the centre of the 40 by 30 image, and PNG is lossless, so the opaque colour
        // must come back exactly.
        assertEquals(0xff3366cc, read.getPixel(20, 15));
    }

    /** Picks the video through the tool's own picker intent and waits for its message. */
    private static LetterActivity extract(File video) {
        LetterActivity main = AppRoute.main();
        new ToolMenu(main).openToolByName(main.getString(R.string.视频提取音频));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        String working = main.getString(R.string.audio_muxering);
        // The snackbar is null until it is first shown, and audio_muxering is only the progress
        // text, so the wait ends on whichever final message follows it.
        AppRoute.waitFor(() -> AppRoute.snackbar(main) != null && !AppRoute.snackbar(main).equals(working));
        return main;
    }

    @Test
    public void audioTrackOfPickedVideoGoesToMxAudio() throws Exception {
        // The host's MediaExtractor (host.PhoneMediaExtractor) parses no file: it serves the tracks
        // registered for the path, a sample being at most the tool's buffer (512000 bytes).
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.2024.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        // 600000 bytes exceed the 512000-byte buffer, so the track is served as at least two
        // samples, and the output must join them without loss.
        byte[] audio = new byte[600000];
        // The fixed seed gives the same bytes on every run. Unlike the zero-filled video track and
        // first audio track, random data shows if the wrong track was copied.
        new Random(7).nextBytes(audio);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[4096]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), new byte[4096]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audio);

        LetterActivity main = extract(video);
        assertEquals(main.getString(R.string.audio_muxered), AppRoute.snackbar(main));
        // the last audio track, each of its samples in order
        assertArrayEquals(audio, Files.readAllBytes(new File(FileHelper.getOrCreateDir("MxAudio"), "trip.2024.mp3").toPath()));
    }

    @Test
    public void videoWithoutAudioSaysSo() throws Exception {
        // Only a video track is registered, so the tool finds no audio track.
        File video = new File(Environment.getExternalStorageDirectory(), "silent.mp4");
        video.createNewFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[4096]);
        LetterActivity main = extract(video);
        assertEquals(main.getString(R.string.no_audio_track), AppRoute.snackbar(main));
    }

    @Test
    public void extractionErrorShowsItsText() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(video.toPath(), new byte[10]);
        // A file where the MxAudio folder should be: the output can't be opened.
        File blocker = new File(FileHelper.getAppPath("MxAudio"));
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        try {
            // The snackbar shows the exception's toString, which is the class name and then the
            // message, including the path under the blocking file.
            assertEquals("java.io.FileNotFoundException: " + blocker + "/clip.mp3 (Not a directory)",
                    AppRoute.snackbar(extract(video)));
        } finally {
            // Removing the file lets later tests create the real MxAudio folder.
            blocker.delete();
        }
    }
}
