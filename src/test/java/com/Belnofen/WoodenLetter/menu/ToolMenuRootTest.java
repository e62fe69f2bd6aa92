/*
 * Tests ToolMenu's root tools end to end: each test opens a tool by label, drives its dialogs with
 * click(), and waits until the commands' effects show up as files under DEVICE_DIR. Recorded
 * outcomes such as settings, density, reboot, killed and mounts sit under STATE and are read with
 * state(). Device files such as the battery capacity are read with read(). Both return null for a
 * missing file, so waits can poll without throwing. setUp clears the recorded state and builds a
 * fresh LetterActivity before every test. tearDown removes the no-root marker and unlocks the ad
 * folder so that tests don't leak into each other.
 */
package com.Belnofen.WoodenLetter.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.program.shell.CommandExecutor;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ToolMenu's root tools, through the su stand-in acting on $DEVICE_DIR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolMenuRootTest {
    /**
     * Taken from the DEVICE_DIR environment variable; if it is unset, new File(null) throws
     * NullPointerException and class initialization fails.
     */
    private static final File DEVICE = new File(System.getenv("DEVICE_DIR"));
    /**
     * Folder where the commands record what they did; state() reads each entry as trimmed text.
     */
    private static final File STATE = new File(DEVICE, "state");
    /**
     * Ad image folder, relative to FileHelper.externalDir, that the splash and ad tools rewrite
     * and lock.
     */
    private static final String AD_DIR = "/netease/cloudmusic/Ad/Image";
    private LetterActivity main;

    @Before
    public void setUp() throws IOException {
        CommandExecutor.exec("id", true); // fills the device folder on first use
        // Clearing the recorded effects keeps one test's leftovers from satisfying another test's
        // wait; a stale reboot file, for instance, would let a reboot wait pass at once.
        for (String name : new String[]{"settings", "density", "reboot", "killed", "mounts"})
            delete(new File(STATE, name));
        main = AppRoute.main();
    }

    @After
    public void tearDown() throws IOException {
        // Without this, a test that called noRoot would leave every later test without root.
        new File(DEVICE, "no-root").delete();
        File adDir = new File(FileHelper.externalDir + AD_DIR);
        // A test that locks the folder to r-xr-xr-x would otherwise stop the next test from
        // writing its images there.
        if (adDir.exists())
            Files.setPosixFilePermissions(adDir.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
    }

    /**
     * Deletes children first, because Files.deleteIfExists throws DirectoryNotEmptyException on a
     * non-empty folder; a missing file is ignored.
     */
    private static void delete(File file) throws IOException {
        if (file.isDirectory())
            for (File child : file.listFiles())
                delete(child);
        Files.deleteIfExists(file.toPath());
    }

    /**
     * Trimming drops surrounding whitespace such as a trailing line break. Any IOException,
     * including one for a missing file, yields null, so callers can compare with equals without
     * catching.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The name may be a relative path, as in settings/global/animator_duration_scale.
     */
    private static String state(String name) {
        return read(new File(STATE, name));
    }

    /**
     * Creates missing parent folders first, so a test can seed a deep device path in one call.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Assumes the newest dialog is an AlertDialog; any other dialog here throws
     * ClassCastException.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper runs the work the click posted, such as dismissing one dialog and
     * showing the next, before the test looks again.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty no-root file under DEVICE_DIR is taken as root being refused.
     */
    private void noRoot() throws IOException {
        write(new File(DEVICE, "no-root"), "");
    }

    private void open(int tool) {
        new ToolMenu(main).openToolByName(main.getString(tool));
    }

    /** The restart comes from the tool's worker thread, after the dialog may have closed. */
    private void assertRestarted(Dialog dialog) {
        AppRoute.waitFor(() -> !dialog.isShowing() && shadowOf(main).peekNextStartedActivity() != null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LetterActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK is tested as a single bit in the flags, so other flags may be set as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void animationScaleIsReadThenAllThreeSetAndConfirmed() throws IOException {
        // Only animator_duration_scale is seeded, and its value 1 must appear as 0.99 in the
        // dialog.
        write(new File(STATE, "settings/global/animator_duration_scale"), "1");
        open(R.string.系统动画速度调控);
        AlertDialog dialog = latestDialog();
        TextView current = dialog.findViewById(R.id.currentNumTvw);
        AppRoute.waitFor(() -> "0.99".equals(current.getText().toString()));
        DiscreteSeekBar bar = dialog.findViewById(R.id.seek_bar);
        // Progress 50 must be written as 0.5 to all three scale settings.
        bar.setProgress(50);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The first positive button opens a confirmation, and only its own positive button applies
        // the value.
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AppRoute.waitFor(() -> main.getString(R.string.modify_success).equals(AppRoute.snackbar(main)));
        for (String name : new String[]{"window_animation_scale", "animator_duration_scale", "transition_animation_scale"})
            assertEquals("0.5", state("settings/global/" + name));
    }


    @Test
    public void withoutRootTheRootToolsRestartTheApp() throws IOException {
        noRoot();
        open(R.string.系统动画速度调控);
        assertRestarted(latestDialog());
        open(R.string.电量伪装);
        assertRestarted(latestDialog());
        open(R.string.电量校准);
        // The animation and disguise tools restart as soon as they open, but calibration restarts
        // only after its positive button, so its dialog is kept before the click.
        AlertDialog dialog = latestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertRestarted(dialog);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void dpiListChecksTheCurrentDensityAndSetsTheChosenOne() {
        open(R.string.DPI修改);
        AlertDialog dialog = latestDialog();
        ListView list = dialog.getListView();
        // xhdpi makes the current density 320, which must be the checked row; choosing row 3 then
        // sets 400.
        assertEquals(1, list.getCheckedItemPosition()); // 320, xhdpi
        list.performItemClick(null, 3, 3);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        AppRoute.waitFor(() -> "400".equals(state("density")));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void customDpiIsSetAfterTheWarning() {
        open(R.string.DPI修改);
        click(latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        Dialog input = ShadowDialog.getLatestDialog();
        EditText edit = input.findViewById(R.id.input_edt);
        // The input starts with the current density, which is 320 under xhdpi.
        assertEquals("320", edit.getText().toString());
        edit.setText("300");
        click(input.findViewById(R.id.complete_btn));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dpi_customize_warning),
                ((TextView) warning.findViewById(R.id.dialog_bottom_title_message_tvw)).getText().toString());
        // Nothing is written before the warning is accepted.
        assertNull(state("density"));
        click(warning.findViewById(R.id.positive_btn));
        AppRoute.waitFor(() -> "300".equals(state("density")));
    }

    @Test
    public void batteryCalibrationDeletesStatsAndOffersReboot() throws IOException {
        File stats = new File(DEVICE, "data/system/batterystats.bin");
        write(stats, "stats");
        open(R.string.电量校准);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        String offer = main.getString(R.string.calibration_complete_whether_reboot);
        // The message view is null while the latest dialog is not yet the reboot offer, so it is
        // checked before being read.
        AppRoute.waitFor(() -> latestDialog().findViewById(android.R.id.message) != null
                && offer.equals(((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString()));
        // The stats file must already be gone when the offer appears.
        assertFalse(stats.exists());
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AppRoute.waitFor(() -> "reboot".equals(state("reboot")));
    }


    @Test
    public void batteryDisguiseReadsWritesAndRestoresTheLevel() throws IOException {
        File capacity = new File(DEVICE, "sys/class/power_supply/battery/capacity");
        // The 57 in the capacity file is the level shown on opening; the 64 under STATE is the
        // level the neutral button restores.
        write(capacity, "57");
        write(new File(STATE, "battery-level"), "64");
        open(R.string.电量伪装);
        AlertDialog dialog = latestDialog();
        TextView current = dialog.findViewById(R.id.currentNumTvw);
        DiscreteSeekBar bar = dialog.findViewById(R.id.seek_bar);
        AppRoute.waitFor(() -> bar.getProgress() == 57);
        assertEquals("57", current.getText().toString());
        bar.setProgress(12);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        AppRoute.waitFor(() -> "12".equals(read(capacity)));
        // Applying keeps the dialog open, so restore can be pressed next.
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        AppRoute.waitFor(() -> bar.getProgress() == 64);
        // Restoring writes 64 back to the capacity file and updates both the bar and the label.
        assertEquals("64", read(capacity));
        assertEquals("64", current.getText().toString());
    }

    @Test
    public void eachRebootEntryRunsItsCommand() {
        String[] entries = main.getResources().getStringArray(R.array.reboot_items);
        // One mode per reboot_items entry, in order; null marks the entry that kills zygote
        // instead of rebooting.
        String[] modes = {"reboot", null, "poweroff", "recovery", "bootloader", "edl"};
        // Keeps the table aligned with the array if its length changes.
        assertEquals(modes.length, entries.length);
        for (int i = 0; i < entries.length; i++) {
            // Cleared on each round, so the previous mode can't satisfy this wait.
            new File(STATE, "reboot").delete();
            open(R.string.高级重启);
            AlertDialog dialog = latestDialog();
            assertEquals(entries[i], dialog.getListView().getAdapter().getItem(i));
            dialog.getListView().performItemClick(null, i, i);
            if (modes[i] == null)
                AppRoute.waitFor(() -> "zygote".equals(state("killed")));
            else {
                String mode = modes[i];
                AppRoute.waitFor(() -> mode.equals(state("reboot")));
            }
        }
    }

    @Test
    public void splashImagesAreReplacedByThePickedOneWithTheFolderOpenedAndLocked() throws IOException {
        File adDir = new File(FileHelper.externalDir + AD_DIR);
        write(new File(adDir, "splash1.jpg"), "old");
        write(new File(adDir, "splash2.jpg"), "old");
        // An 8 by 8 PNG whose pixel function returns 0 for every pixel.
        File picked = Pictures.png("picked.png", 8, 8, (x, y) -> 0);
        open(R.string.云音乐启动图替换);
        Pictures.pick(main, picked);
        AppRoute.waitFor(() -> main.getString(R.string.replace_completed).equals(ShadowToast.getTextOfLatestToast()));
        byte[] image = Files.readAllBytes(picked.toPath());
        for (File file : adDir.listFiles())
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        // Each existing image is overwritten in place, and no file is added.
        assertEquals(2, adDir.listFiles().length);
        // The mounts record must show two read-write remounts of /data.
        assertEquals(Arrays.asList("-o rw,remount -t auto /data", "-o rw,remount -t auto /data"),
                Files.readAllLines(new File(STATE, "mounts").toPath()));
        // The folder ends read-only.
        assertEquals("r-xr-xr-x", permissions(adDir));
    }

    @Test
    public void splashImageWithoutTheAdFolderSaysItFailed() throws IOException {
        // No ad folder is created here, so the replacement must fail with the error toast.
        open(R.string.云音乐启动图替换);
        Pictures.pick(main, Pictures.png("picked.png", 8, 8, (x, y) -> 0));
        AppRoute.waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the rwx form, for example r-xr-xr-x for a read-only folder.
     */
    private static String permissions(File file) throws IOException {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
    }

    @Test
    public void adDisableEmptiesTheFolderAndLocksIt() throws IOException {
        // ad.jpg must be deleted and the folder locked read-only.
        File adDir = new File(FileHelper.externalDir + AD_DIR);
        write(new File(adDir, "ad.jpg"), "ad");
        open(R.string.云音乐广告禁用);
        click(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AppRoute.waitFor(() -> main.getString(R.string.disable_complete).equals(AppRoute.snackbar(main)));
        assertEquals(0, adDir.listFiles().length);
        assertEquals("r-xr-xr-x", permissions(adDir));
    }
}
