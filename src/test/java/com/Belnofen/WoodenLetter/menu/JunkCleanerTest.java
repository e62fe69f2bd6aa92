/*
 * Robolectric tests for three storage cleaners opened through ToolMenu: one for APK files, one for
 * empty folders and one for empty files. Each test writes files under the external storage root
 * and starts a cleaner. A text watcher on the progress dialog's message records every text the
 * dialog sets. assertResult waits for the done title and then checks the recorded counts and the
 * summary, and the tests check which files remain. The last test cancels a running walk and
 * declines a cleaner's prompt.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {
    /**
     * Every test file is written below this root, and the cleaners are expected to reach files
     * anywhere under it.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Filled by the watcher added in start(), in the order the texts are set.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Set by prompt(); waitDone and assertResult read strings through it, so prompt() must run
     * first.
     */
    private LetterActivity main;

    /**
     * Writes a file of size zero bytes and creates any missing parent folders; a size of 0 gives
     * an empty file.
     */
    private File file(String path, int size) throws Exception {
        File f = new File(ext, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private File dir(String path) {
        File f = new File(ext, path);
        f.mkdirs();
        return f;
    }

    /** Opens the cleaner from the main screen and answers its prompt; returns the progress dialog. */
    private AlertDialog prompt(int tool) {
        main = AppRoute.main();
        new ToolMenu(main).openToolByName(main.getString(tool));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the positive button, then runs main-looper tasks one at a time, at most 100, until a
     * new dialog replaces the prompt.
     */
    private AlertDialog start(int tool) {
        AlertDialog prompt = prompt(tool);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == prompt; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // The watcher is added only after the progress dialog appears, so any text set before that
        // is not recorded.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) progress.findViewById(R.id.dlgMsgTvw)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                messages.add(s.toString());
            }
        });
        return progress;
    }

    private void waitDone(AlertDialog progress) {
        String done = main.getString(R.string.clean_complete);
        TextView title = progress.findViewById(R.id.dlgTitleTvw);
        // Polls until the title reads clean_complete.
        AppRoute.waitFor(() -> title.getText().toString().equals(done));
    }

    /** Waits for the walk's result after its live count; the seconds are left out. */
    private void assertResult(AlertDialog progress, int liveRes, int count, String result) {
        waitDone(progress);
        // One live message a deletion, each showing the count when it is shown.
        assertEquals(count + 1, messages.size());
        assertEquals(main.getString(liveRes, count), messages.get(count - 1));
        // The number before 秒 is replaced with 0, so the elapsed time cannot change the
        // comparison.
        assertEquals(result, messages.get(count).replaceFirst("\\d+ 秒", "0 秒"));
        // When the walk is done, the positive button must read android's ok.
        assertEquals(main.getString(android.R.string.ok), progress.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void apkCleanDeletesApkFilesWithSizeAndCount() throws Exception {
        // Two APK files, one of them two folders deep, plus a file whose name only contains
        // ".apk", which must be kept.
        File a = file("Download/a.apk", 1000), b = file("x/y/b.apk", 2000), keep = file("x/b.apk.txt", 5);
        AlertDialog progress = start(R.string.安装包清理);
        // The summary takes 2, 0 and the formatted total of 1000 + 2000 = 3000 bytes.
        assertResult(progress, R.string.alreday_cleaned_apk, 2,
                main.getString(R.string.clean_apk_result, 2, 0, Formatter.formatFileSize(main, 3000)));
        assertFalse(a.exists() || b.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void emptyDirCleanDeletesEmptyFoldersAndThoseLeftEmpty() throws Exception {
        // e3 is empty and e2 holds only e3, so e2 must be gone as well once e3 is removed, while
        // the expected count stays 2.
        File e1 = dir("e1"), e3 = dir("e2/e3"), full = file("full/f.txt", 1);
        AlertDialog progress = start(R.string.空文件夹清理);
        assertResult(progress, R.string.alreday_cleaned_dir, 2, main.getString(R.string.clean_empty_file_result, 2, 0));
        assertFalse(e1.exists() || e3.exists() || e3.getParentFile().exists());
        assertTrue(full.exists());
    }

    @Test
    public void emptyFileCleanKeepsNomediaAndSparedPaths() throws Exception {
        // Two empty files must go; b.txt holds one byte, and .nomedia, MIUI/x and WoodenLetter/y
        // are empty but must stay.
        File a = file("a.txt", 0), c = file("d/c.log", 0);
        List<File> kept = Arrays.asList(file("b.txt", 1), file(".nomedia", 0), file("MIUI/x", 0), file("WoodenLetter/y", 0));
        AlertDialog progress = start(R.string.空文件清理);
        assertResult(progress, R.string.alreday_cleaned_file, 2, main.getString(R.string.clean_empty_file_result, 2, 0));
        assertFalse(a.exists() || c.exists());
        for (File f : kept)
            assertTrue(f.getPath(), f.exists());
    }

    @Test
    public void cancelStopsTheWalkAndDecliningDeletesNothing() throws Exception {
        // The empty file walk collects garbage in each folder, which leaves time to cancel it.
        for (int i = 0; i < 100; i++)
            file("empty/" + i + "/e.txt", 0);
        AlertDialog progress = start(R.string.空文件清理);
        // During the walk the positive button cancels it; the title still reaches clean_complete,
        // the dialog closes, and some empty files remain.
        progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitDone(progress);
        assertFalse(progress.isShowing());
        assertTrue(Files.walk(new File(ext, "empty").toPath()).anyMatch(Files::isRegularFile));

        File apk = file("a.apk", 1);
        // prompt() builds a new main screen; declining leaves the prompt as the latest dialog, no
        // progress dialog follows, and the APK file stays.
        AlertDialog prompt = prompt(R.string.安装包清理);
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertTrue(apk.exists());
    }
}
