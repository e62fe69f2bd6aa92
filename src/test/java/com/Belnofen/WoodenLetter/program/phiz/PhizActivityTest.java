/*
 * Drives the meme grid screen through its route: the first pack download, a newer pack, adding and
 * deleting the user's own images, opening the editor, a missing network and a failed download.
 * Before opening the screen, each test sets the stored pack version under "ver" and the files in
 * the external "phiz" folder. It then answers dialogs found by their message text and runs the
 * main looper clock until the grid is bound. The pack these tests expect holds six images and
 * carries version 3.
 */
package com.Belnofen.WoodenLetter.program.phiz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.program.Pictures;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.gelitenight.waveview.library.WaveView;
import com.song.woodbox.R;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The grid gets its adapter when its circular reveal ends. Native graphics have no render thread
// to run that animation; the legacy shadows run it on the main looper's clock. No pixels are read.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhizActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The "ver" key holds the installed pack version; reading it with a default of 0 means no pack
     * is installed, which is what brings up the download offer.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("phiz", Context.MODE_PRIVATE);
    /**
     * Both the unzipped pack and every picked image land in this folder, so the grid's item count
     * is the number of files here.
     */
    private final File phizDir = new File(app.getExternalFilesDir(null), "phiz");

    @Test
    public void firstRunDownloadsPackWithWaveAndUnzipsItIntoGrid() {
        PhizActivity activity = AppRoute.open("表情制作");
        // With no stored version, the offer shows as soon as the screen opens, before any pack
        // exists.
        AlertDialog offer = dialogSaying(R.string.whether_to_download_phiz);
        WaveView wave = activity.findViewById(R.id.wave_vw);
        assertEquals(View.VISIBLE, wave.getVisibility());
        // The wave stays visible until this point; accepting the offer starts the download.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView grid = revealedGrid(activity);
        // Six items is the whole pack, because the folder held nothing before.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(new File(phizDir, "6.jpg").isFile());
        // The wave's private fill ratio is read by reflection; it reaches 1 once the download is
        // complete, before the wave is hidden.
        assertEquals(1f, (float) ReflectionHelpers.getField(wave, "waterLevelRatio"), 0f);
        assertEquals(View.GONE, wave.getVisibility());
        assertEquals(3, prefs.getInt("ver", 0));
    }

    @Test
    public void newerPackVersionIsOfferedAndReplacesGrid() throws Exception {
        // Version 1 is below the pack's 3, so the screen offers the update dialog instead of the
        // first-run offer.
        prefs.edit().putInt("ver", 1).commit();
        FileUtils.copyFile(Pictures.png("old.png", 20, 20, (x, y) -> Color.RED), new File(phizDir, "1.jpg"));
        PhizActivity activity = AppRoute.open("表情制作");
        AlertDialog update = dialogSaying(R.string.phiz_update_point);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> !update.isShowing());
        // Six, not seven: after the update the old red 1.jpg adds no item of its own.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.phizRecVw)).getAdapter().getItemCount());
        assertEquals(3, prefs.getInt("ver", 0));
    }

    @Test
    public void ownImagesAreAddedLongPressDeletesAndTapOpensEditor() throws Exception {
        // A stored version of 3 matches the pack, so no dialog shows and the grid lists only the
        // one file placed here.
        prefs.edit().putInt("ver", 3).commit();
        FileUtils.copyFile(Pictures.png("1.png", 20, 20, (x, y) -> Color.RED), new File(phizDir, "1.jpg"));
        PhizActivity activity = AppRoute.open("表情制作");
        RecyclerView grid = revealedGrid(activity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_add));
        Pictures.pick(activity, Pictures.png("mine.png", 20, 30, (x, y) -> Color.GREEN),
                Pictures.png("own.png", 20, 20, (x, y) -> Color.BLUE));
        // 1 file plus 2 picks gives 3 items; the test also waits for position 2 to be bound so it
        // can be tapped later.
        AppRoute.waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        assertTrue(new File(phizDir, "mine.png").isFile());

        // Position 1 is mine.png here, between 1.jpg and own.png, so the long press targets the
        // first pick.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ActionDialog confirm = (ActionDialog) ShadowDialog.getLatestDialog();
        confirm.getPositiveButton().performClick();
        AppRoute.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertFalse(new File(phizDir, "mine.png").exists());

        // After the delete, own.png has moved up to position 1, and a tap sends its path to the
        // editor.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhizMakeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(phizDir, "own.png").getPath(), editor.getStringExtra("imgPath"));
    }

    @Test
    public void withoutNetworkOffersTryAgainAndCancellingTheDownloadClosesScreen() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back before the retry; a null active
        // network is what the screen reads as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        PhizActivity activity = AppRoute.open("表情制作");
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(app.getString(R.string.not_network), AppRoute.snackbar(activity));
        shadowOf(manager).setActiveNetworkInfo(network);
        // The snackbar's action retries only after the network is restored, so this time the offer
        // appears, and its negative button closes the screen.
        activity.findViewById(R.id.snackbar_action).performClick();
        dialogSaying(R.string.whether_to_download_phiz).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRoute.waitFor(activity::isFinishing);
    }

    @Test
    public void imagesPickedBeforeTheFirstPackArrivesJoinItsGrid() throws Exception {
        PhizActivity activity = AppRoute.open("表情制作");
        AlertDialog offer = dialogSaying(R.string.whether_to_download_phiz);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_add));
        Pictures.pick(activity, Pictures.png("mine.png", 20, 30, (x, y) -> Color.GREEN));
        AppRoute.waitFor(() -> new File(phizDir, "mine.png").isFile());
        AppRoute.waitMillis(200);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 7 = the 6 pack images plus the one image picked while the offer was still open, so the
        // unzip keeps files already in the folder.
        assertEquals(7, revealedGrid(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFirstDownloadThatFailsSaysSo() {
        // A folder stands where the pack is saved.
        new File(FileHelper.getDownloadDir(), "phiz.zip").mkdirs();
        PhizActivity activity = AppRoute.open("表情制作");
        dialogSaying(R.string.whether_to_download_phiz).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRoute.waitFor(() -> AppRoute.snackbar(activity) != null);
        assertEquals(app.getString(R.string.download_failed), AppRoute.snackbar(activity));
    }

    /**
     * Polls until the newest dialog is showing with this exact text. The update dialog puts its
     * message in its own dlgMsgTvw view; the other dialogs use the platform message view.
     */
    private AlertDialog dialogSaying(int message) {
        AppRoute.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(message == R.string.phiz_update_point ? R.id.dlgMsgTvw : android.R.id.message);
            return text != null && dialog.isShowing() && text.getText().toString().equals(app.getString(message));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the clock until the grid's reveal has given it its adapter and the wave is hidden. */
    private static RecyclerView revealedGrid(PhizActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.phizRecVw);
        AppRoute.waitFor(() -> {
            // Each poll advances the clock by 100 ms, so the reveal animation keeps moving between
            // checks.
            AppRoute.idle(100);
            return grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null;
        });
        // The extra second lets the reveal run out and hide the wave once the first item is bound.
        AppRoute.idle(1000);
        return grid;
    }
}
