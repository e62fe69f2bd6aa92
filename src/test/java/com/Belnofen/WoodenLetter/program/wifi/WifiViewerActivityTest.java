/*
 * Checks the saved Wi-Fi viewer against the device fixture under DEVICE_DIR. It waits for loading
 * to end, then checks three rows for name and password and that a tap copies the password or
 * toasts when the network has none. A second test creates a no-root marker file first and expects
 * a visible hint that root is needed. The marker is deleted after each test.
 */
package com.Belnofen.WoodenLetter.program.wifi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WifiViewerActivityTest {
    /**
     * The second test creates this file and expects the need-root hint, so while it exists the
     * screen takes the path it shows without root.
     */
    private static final File NO_ROOT = new File(System.getenv("DEVICE_DIR"), "no-root");

    /**
     * Runs after every test, so a marker left by one test can't change the next. Deleting a file
     * that isn't there just returns false.
     */
    @After
    public void root() {
        NO_ROOT.delete();
    }

    /**
     * After the bar hides it also idles 1000 ms, so the RecyclerView has laid out its rows.
     * findViewHolderForAdapterPosition gives null for a row that isn't laid out, and row() would
     * then throw.
     */
    private static WifiViewerActivity open() {
        WifiViewerActivity activity = AppRoute.open("WIFI密码查看");
        AppRoute.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        AppRoute.idle(1000);
        return activity;
    }

    /**
     * Asserts the row's name and value text and returns its view, so the caller can click it.
     */
    private static View row(RecyclerView list, int position, String name, String password) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.name_tvw)).getText().toString());
        assertEquals(password, ((TextView) row.findViewById(R.id.valueTvw)).getText().toString());
        return row;
    }

    @Test
    public void showsSavedNetworksWithPasswordsAndCopiesOne() {
        WifiViewerActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View home = row(list, 0, "Home-5G", "sunflower2019");
        // The expected password holds &, < and >, so the row must show these characters as they
        // are, not escaped.
        row(list, 1, "Office", "a&b<c>d");
        // A network with no password shows the wifi_no_password string in the value field in place
        // of a password.
        View cafe = row(list, 2, "Cafe Free", activity.getString(R.string.wifi_no_password));

        home.performClick();
        assertEquals("sunflower2019", AppRoute.clipboard());
        assertEquals(activity.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
        // Tapping a row that has no password gives a toast with that same string and leaves the
        // clipboard alone.
        cafe.performClick();
        assertEquals(activity.getString(R.string.wifi_no_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutRootSaysRootIsNeeded() throws Exception {
        // The parent directory is created first because createNewFile throws an IOException when
        // the directory is missing.
        NO_ROOT.getParentFile().mkdirs();
        NO_ROOT.createNewFile();
        WifiViewerActivity activity = open();
        TextView hint = activity.findViewById(R.id.hint_tvw);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.wifi_need_root), hint.getText().toString());
    }
}
