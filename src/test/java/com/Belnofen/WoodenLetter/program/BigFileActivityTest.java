/*
 * Checks BigFileActivity against files of chosen lengths created under external storage. The tests
 * wait for the list adapter, which appears once the scan is done, then read rows through row() and
 * text(). The main test opens the details dialog for one row, changes the selection through the
 * toolbar menu and a row click, and deletes the chosen files through the fab and its confirmation.
 */
package com.Belnofen.WoodenLetter.program;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigFileActivityTest {
    private static final long MIB = 1024 * 1024;

    /**
     * setLength makes a file of the exact size without writing data, so large sizes cost little.
     */
    private static File file(String path, long length) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
        return file;
    }

    /**
     * Idling lets the list lay out before the holder is requested; a position that is not laid out
     * returns null and throws here.
     */
    private static View row(RecyclerView list, int position) {
        AppRoute.idle(1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void findsBigFilesLargestFirstShowsMd5AndDeletesTheChosen() throws Exception {
        // The sizes straddle a cut-off: 30 MiB is listed while 30 MiB minus one byte is not.
        File movie = file("Movies/a.mkv", 40 * MIB + 7);
        File image = file("b.iso", 35 * MIB);
        File archive = file("Download/c.zip", 30 * MIB);
        File small = file("Download/d.bin", 30 * MIB - 1);
        BigFileActivity activity = AppRoute.open("大文件清理");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppRoute.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Three rows, largest first: 40 MiB plus 7 bytes, then 35 MiB, then 30 MiB.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("a.mkv", text(row(list, 0), R.id.primaryTvw));
        // The second line shows the parent folder relative to storage, or from_sdcard_root for a
        // file at the top level.
        assertEquals("/Movies", text(row(list, 0), R.id.second_tvw));
        assertEquals("b.iso", text(row(list, 1), R.id.primaryTvw));
        assertEquals(activity.getString(R.string.from_sdcard_root), text(row(list, 1), R.id.second_tvw));
        assertEquals("c.zip", text(row(list, 2), R.id.primaryTvw));

        // Details: name, path and the MD5 worked out in the background.
        row(list, 0).findViewById(R.id.showDetailsTvw).performClick();
        RecyclerView details = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        AppRoute.waitFor(() -> details.getAdapter().getItemCount() == 3);
        // an MD5 that starts with 0 keeps its 32 digits
        assertEquals("0ebb84bacf4d775ff9721a76c05a5b34", text(row(details, 2), R.id.valueTvw).toLowerCase());
        ShadowDialog.getLatestDialog().dismiss();

        // Select all, then untick the first: the title counts the chosen files.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_select_all));
        assertEquals("大文件清理 ( 3 )", toolbar.getTitle().toString());
        // A row click toggles that row's tick, turning three chosen files into two.
        row(list, 0).performClick();
        assertEquals("大文件清理 ( 2 )", toolbar.getTitle().toString());

        activity.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // b.iso and c.zip are deleted, so 35 + 30 = 65 MiB is freed.
        String freed = activity.getString(R.string.clean_big_file_result, Formatter.formatFileSize(activity, 65 * MIB));
        AppRoute.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && freed.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message)));
        assertTrue(movie.exists() && small.exists());
        assertFalse(image.exists() || archive.exists());
        // Only a.mkv is left in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sizesShowInALocaleWithDecimalCommaAndNarrowSpace() throws Exception {
        file("a.mkv", 35 * MIB);
        Locale.setDefault(Locale.FRANCE); // "36,70\u202fMo"
        RecyclerView list = AppRoute.<BigFileActivity>open("大文件清理").findViewById(R.id.recycler_view);
        AppRoute.waitFor(() -> list.getAdapter() != null);
        // 35 MiB is 36700160 bytes, which the French locale formats as 36,70 Mo. The number must
        // appear with a dot and no trailing zero, with the unit in its own view.
        assertEquals("36.7", text(row(list, 0), R.id.icTvw));
        assertEquals("Mo", text(row(list, 0), R.id.unitTvw));
    }

    @Test
    public void cleaningWithNothingChosenSaysSo() {
        BigFileActivity activity = AppRoute.open("大文件清理");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        AppRoute.waitFor(() -> list.getAdapter() != null);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing ticked, the fab only shows a message.
        assertEquals(activity.getString(R.string.not_file_clean), AppRoute.snackbar(activity));
    }
}
