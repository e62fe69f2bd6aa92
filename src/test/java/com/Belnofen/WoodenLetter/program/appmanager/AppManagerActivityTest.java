/*
 * Tests the app manager over a shadowed PackageManager seeded with four installed apps and one APK
 * in the download folder. Its four pages list user, system, frozen and APK entries. Freezing goes
 * through su, whose disabled-package state lives in files under DEVICE_DIR, and a no-root file
 * there makes freezing report need_root. The helpers list, names, row and act read a page's
 * adapter, find an app's row by its "name version" label and choose an action from that row's
 * options dialog. clean re-enables packages and resets the saved sort, so each test starts from
 * the same state.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppManagerActivityTest {
    /**
     * Read once when the class loads; if DEVICE_DIR is unset, new File(null) throws and no test in
     * the class can run.
     */
    private static final File DEVICE = new File(System.getenv("DEVICE_DIR"));
    private AppManagerActivity activity;
    private File apk;

    /**
     * Builds a PackageInfo whose sourceDir and publicSourceDir both point at a temp file stretched
     * to size bytes with setLength. Anything measuring the APK file therefore sees exactly that
     * size, for example 3,000,000 bytes for Notes.
     */
    private static PackageInfo app(String pkg, String label, String version, int flags, long size) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        File file = File.createTempFile(pkg, ".apk");
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
        return info;
    }

    /**
     * Runs the command through su -c and waits for it, then returns the contents of
     * state/pm-disabled under DEVICE. The tests read that text as the list of disabled packages;
     * su("true") only reads it, since true changes nothing.
     */
    private static String su(String command) throws Exception {
        Process p = new ProcessBuilder("su", "-c", command).start();
        p.waitFor();
        return new String(Files.readAllBytes(new File(DEVICE, "state/pm-disabled").toPath()));
    }

    @Before
    public void apps() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(app("com.example.notes", "Notes", "1.0", 0, 3_000_000));
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // Notes gets a solid red 48×48 icon, so the save-icon action can be checked by the colour
        // of one pixel.
        shadowOf(pm).setApplicationIcon("com.example.notes", new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
        shadowOf(pm).installPackage(app("com.example.zebra", "Zebra", "2.1", 0, 1_000_000));
        // FLAG_SYSTEM puts Clock on the system page rather than the user page.
        shadowOf(pm).installPackage(app("com.android.clock", "Clock", "14", ApplicationInfo.FLAG_SYSTEM, 2_000_000));
        shadowOf(pm).installPackage(app("com.example.old", "Old", "0.9", 0, 500_000));
        // Disabling Old through su before the activity opens places it on the frozen page.
        su("pm disable com.example.old");
        // A newer Notes downloaded to storage.
        apk = new File(FileHelper.externalDir, "Download/notes-2.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The archive info for the downloaded file reports version 2.0 of the already installed
        // package, so the APK page lists "Notes 2.0" beside the installed 1.0.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), app("com.example.notes", "Notes", "2.0", 0, 0));
        activity = AppRoute.open("应用管理");
        for (int page = 0; page < 4; page++) {
            RecyclerView list = list(page);
            // Each page loads in the background. The wait treats the list's sibling at index 1
            // turning GONE as the end of loading, so names() read afterwards see complete data.
            AppRoute.waitFor(() -> ((ViewGroup) list.getParent()).getChildAt(1).getVisibility() == View.GONE);
        }
    }

    @After
    public void clean() throws Exception {
        // The files under DEVICE persist across tests, so the no-root file is removed and every
        // package that tests may disable is re-enabled. The sort preference is also reset to 0, so
        // the next test sees the default order.
        new File(DEVICE, "no-root").delete();
        su("pm enable com.example.old");
        su("pm enable com.example.notes");
        su("pm enable com.example.zebra");
        BaseActivity.saveInt("app_manager_sort", 0);
    }

    private RecyclerView list(int page) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((ViewPagerAdapter) pager.getAdapter()).getView(page).findViewById(R.id.recycler_view);
    }

    private List<String> names(int page) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's item list directly, so the names include rows that are not laid out
        // on screen.
        for (AppInfo info : ((com.Belnofen.WoodenLetter.adapter.DataAdapter<AppInfo, ?>) list(page).getAdapter()).getItems())
            names.add(info.getName() + " " + info.getVersion());
        return names;
    }

    /** The row of app {@code name} on the page, shown. */
    private View row(int page, String name) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page, false);
        AppRoute.idle(1000);
        int position = -1;
        for (int i = 0; i < names(page).size(); i++)
            if (names(page).get(i).startsWith(name + " "))
                position = i;
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the app's row and picks the action from the options dialog. */
    private void act(int page, String name, int action) {
        row(page, name).performClick();
        // Clicks every option whose text equals the action's string, then idles the main looper so
        // the work posted by the click runs.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++)
            if (options.getItemAtPosition(i).equals(activity.getString(action)))
                options.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsUserSystemFrozenAndApkPagesSortedAsChosen() {
        List<String> user = names(0);
        // Under the default sort Notes comes before Zebra; choosing sort option 1 must reverse the
        // relative order of these two apps.
        assertTrue(user.toString(), user.indexOf("Notes 1.0") < user.indexOf("Zebra 2.1"));
        assertTrue(names(1).contains("Clock 14"));
        // Only Old was disabled, so the frozen page holds exactly it, and the APK page holds
        // exactly the downloaded Notes.
        assertEquals("[Old 0.9]", names(2).toString());
        assertEquals("[Notes 2.0]", names(3).toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        user = names(0);
        assertTrue(user.toString(), user.indexOf("Zebra 2.1") < user.indexOf("Notes 1.0"));
    }

    @Test
    public void freezeAndUnfreezeThroughRoot() throws Exception {
        act(0, "Notes", R.string.freeze);
        AppRoute.waitFor(() -> names(2).contains("Notes 1.0"));
        assertFalse(names(0).contains("Notes 1.0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.freeze_ok), AppRoute.snackbar(activity));
        // The disabled list read back through su must now name Notes, so the freeze reached the
        // package manager and not only the lists on screen.
        assertTrue(su("true").contains("com.example.notes"));

        act(2, "Old", R.string.unfreeze);
        AppRoute.waitFor(() -> !names(2).contains("Old 0.9"));
        assertTrue(names(0).contains("Old 0.9"));
        assertFalse(su("true").contains("com.example.old"));

        // From here on the no-root file exists, so freezing Zebra must fail with need_root and
        // leave it on the user page.
        new File(DEVICE, "no-root").createNewFile();
        act(0, "Zebra", R.string.freeze);
        AppRoute.waitFor(() -> activity.getString(R.string.need_root).equals(AppRoute.snackbar(activity)));
        assertTrue(names(0).contains("Zebra 2.1"));
    }

    @Test
    public void anAppGoneBeforeItsFreezeEndsLeavesNoRow() {
        act(0, "Zebra", R.string.freeze);
        // The package is deleted while its freeze is still in progress. Once success is reported,
        // Zebra must appear on neither page, so the frozen list still holds only Old.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.zebra");
        AppRoute.waitFor(() -> activity.getString(R.string.freeze_ok).equals(AppRoute.snackbar(activity)));
        assertFalse(names(0).contains("Zebra 2.1"));
        assertEquals("[Old 0.9]", names(2).toString());
    }

    @Test
    public void rowActionsSaveTheIconUninstallAndHandleApks() throws Exception {
        act(0, "Notes", R.string.save_icon);
        // The icon is saved under the package name in the icon picture directory. Its centre pixel
        // (24,24) is read with ImageIO, whose ARGB value must equal Color.RED.
        assertEquals(Color.RED, ImageIO.read(new File(FileHelper.getPictureDir("icon"), "com.example.notes.png")).getRGB(24, 24));

        act(0, "Zebra", R.string.uninstall);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals("package:com.example.zebra", uninstall.getDataString());
        // The package is removed from the shadow before RESULT_OK is delivered, so the list
        // rebuilt after the result no longer has Zebra.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.zebra");
        shadowOf(activity).receiveResult(uninstall, android.app.Activity.RESULT_OK, null);
        assertFalse(names(0).contains("Zebra 2.1"));

        act(3, "Notes", R.string.install);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        act(3, "Notes", R.string.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertEquals("[]", names(3).toString());
    }

    @Test
    public void longPressSelectsAppsAndUninstallsThemTogether() {
        // A long press starts selection with one app; a plain click on another row then adds it
        // instead of opening options, raising the count to 2.
        assertTrue(row(0, "Notes").performLongClick());
        assertEquals(activity.getString(R.string.selected_count, 1), activity.getSupportActionBar().getTitle());
        row(0, "Zebra").performClick();
        assertEquals(activity.getString(R.string.selected_count, 2), activity.getSupportActionBar().getTitle());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // One ACTION_DELETE intent is started per selected app, two in all, after which selection
        // ends and the title returns to the screen's name.
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.应用管理), activity.getSupportActionBar().getTitle());
    }
}
