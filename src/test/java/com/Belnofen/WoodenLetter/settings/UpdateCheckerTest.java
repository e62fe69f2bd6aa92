package com.Belnofen.WoodenLetter.settings;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /** The release the stand-in server reports instead of its data file's, while it exists. */
    private static final File RELEASE = new File(System.getProperty("stubserver.dir"), "release.properties");

    /**
     * Without this, a release file left by sameReleaseShowsNothing would hide the update sheet in
     * later tests.
     */
    @After
    public void dropRelease() {
        RELEASE.delete();
    }

    /** The main screen, started without AppRoute.main(), which would close the update offer. */
    private static LetterActivity startMain() {
        AppRoute.freshDataPreferences();
        // setup() takes the activity through create, start and resume, which starts the update
        // check.
        return Robolectric.buildActivity(LetterActivity.class).setup().get();
    }

    /**
     * Waits for any dialog at all and takes the latest, so the update sheet has to be the first
     * dialog the main screen shows.
     */
    private static Dialog waitForSheet() {
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseShowsSheetAndInstallsDownloadedApk() {
        LetterActivity main = startMain();
        // The shadow package manager reports that the app may request package installs. The
        // install intent asserted below is expected with this set.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog sheet = waitForSheet();
        assertEquals(main.getString(R.string.find_new_release, "7.1.0"),
                ((TextView) sheet.findViewById(R.id.title_tvw)).getText().toString());
        // The update log starts with the version name it describes.
        assertTrue(((TextView) sheet.findViewById(R.id.update_log_tvw)).getText().toString().startsWith("7.1.0"));

        sheet.findViewById(R.id.bg_update_btn).performClick();

        // The first toast to appear is expected to be the download-complete message.
        AppRoute.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        // 1048576 bytes is 1 MiB, so a file that is empty or cut short fails here.
        assertTrue(new File(FileHelper.getDownloadDir(), "app.apk").length() > 1048576);
        // getNextStartedActivity removes and returns the oldest intent the activity started, here
        // the install request.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void storeButtonWithoutStoreOpensWebPage() {
        LetterActivity main = startMain();
        // The test name says no store app is present, so the button falls back to the web address
        // of the store page.
        waitForSheet().findViewById(R.id.play_update_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.song.woodbox", intent.getDataString());
    }

    @Test
    public void sameReleaseShowsNothing() throws IOException {
        // Overwrites any earlier file with version code 201904210 and name 7.0.4, which the server
        // then reports as the latest release.
        try (Writer out = new FileWriter(RELEASE)) {
            out.write("ver_code=201904210\nver_name=7.0.4\n");
        }
        startMain();
        AppRoute.waitMillis(3000); // time enough for the server to answer
        // The absence of a dialog can't be waited for, so this check relies on the fixed wait
        // above.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
