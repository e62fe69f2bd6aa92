/*
 * Opens the settings screen the way a user does, from the main screen's drawer, and checks what
 * its preferences do: clearing the cache, opening the about screen, and switching the language,
 * launcher icon and theme. clickPreference finds a preference by key in the settings list view and
 * clicks its row, failing the test if no row has that key. choose builds on it to pick an entry in
 * a list preference's dialog. Results are read from activities started by settings, the package
 * manager, stored ints, files and toasts.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The drawer's settings item, as the user taps it. */
    private static SettingsActivity openSettings(LetterActivity main) {
        // Fires the drawer menu's settings item directly, without opening the drawer;
        // AppRoute.started then returns the activity that main launched.
        NavigationView nav = main.findViewById(R.id.navigation);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return AppRoute.started(main);
    }

    private static void clickPreference(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        // Rows are found by key rather than by position, so the order of preferences doesn't
        // matter; the first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Picks an entry of a list preference's dialog. */
    private static void choose(SettingsActivity settings, String key, int index) {
        clickPreference(settings, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // the dismiss that the preference posts to the dialog's window, which Robolectric doesn't run
        dialog.dismiss();
        // Runs the tasks still queued on the main looper before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearCacheDeletesTmpAndDownloads() throws Exception {
        SettingsActivity settings = openSettings(AppRoute.main());
        // Files are placed in both the tmp path and the download directory, so the single
        // clear_cache click must empty both.
        File tmp = new File(FileHelper.getTmpPath("x.png"));
        tmp.getParentFile().mkdirs();
        assertTrue(tmp.createNewFile());
        File apk = new File(FileHelper.getDownloadDir(), "app.apk");
        assertTrue(apk.createNewFile());

        clickPreference(settings, "clear_cache");

        assertFalse(tmp.exists());
        assertFalse(apk.exists());
        assertEquals(settings.getString(R.string.clear_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensAboutScreen() {
        SettingsActivity settings = openSettings(AppRoute.main());
        clickPreference(settings, "about");
        assertTrue(AppRoute.started(settings) instanceof AboutActivity);
    }

    /** The restarted main screen's title (the drawer's), tab names and tool count, after choosing the language at that index. */
    private static List<String> mainScreenIn(int language) {
        SettingsActivity settings = openSettings(AppRoute.main());
        choose(settings, "language", language);
        AppRoute.waitFor(settings::isFinishing);
        // peek leaves the intent in the queue, so AppRoute.started can still take it below;
        // clear-task plus new-task means the old task is dropped.
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        LetterActivity main = AppRoute.started(settings);
        List<String> texts = new ArrayList<>();
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        // Order of the returned list: the header's first text view (title), the first text view of
        // each bottom tab, then the header subtitle with the tool count.
        texts.add(AppRoute.find(header, TextView.class, text -> true).getText().toString());
        for (int tab : new int[]{R.id.btmNaviItem1, R.id.btmNaviItem2, R.id.btmNaviItem3})
            texts.add(AppRoute.find(main.findViewById(tab), TextView.class, text -> true).getText().toString());
        texts.add(((TextView) header.findViewById(R.id.nav_header_subtitle)).getText().toString());
        return texts;
    }

    @Test
    public void languageRestartsMainScreenInThatLanguage() {
        // English lists the tools offered outside China: three fewer
        assertEquals(Arrays.asList("Toolbox", "Favorites", "Categories", "Featured", "52 handy tools"), mainScreenIn(3));
        // Index 2 shows the traditional-script texts, also counting 52 tools.
        assertEquals(Arrays.asList("工具箱", "收藏", "分類", "精選", "共 52 個實用工具"), mainScreenIn(2));
    }

    @Test
    public void launcherIconSwitchesAlias() {
        SettingsActivity settings = openSettings(AppRoute.main());
        clickPreference(settings, "change_icon");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = AppRoute.find(dialog.getWindow().getDecorView(), RecyclerView.class, v -> true);
        // Laid out by hand so that the grid's icon rows exist as children; five are expected.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(5, grid.getChildCount());
        assertTrue(((RadioButton) grid.getChildAt(4).findViewById(R.id.radio)).isChecked()); // v7, the first run's

        // Picking v2 should enable its activity alias, disable the LetterActivity component, store
        // 2 under icon and close the dialog.
        grid.getChildAt(1).performClick(); // v2

        PackageManager pm = settings.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(settings, "com.song.woodbox.LauncherIconV2")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(settings, "com.song.woodbox.LetterActivity")));
        assertEquals(2, BaseActivity.loadInt("icon", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void themeRecreatesMainScreenInNewColours() {
        AppRoute.freshDataPreferences();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept because the test compares controller.get before and after the
        // theme change to see whether the main screen was recreated.
        ActivityController<LetterActivity> controller = Robolectric.buildActivity(LetterActivity.class).setup();
        LetterActivity main = controller.get();
        int colour = ColorUtils.getThemeColor(main);
        SettingsActivity settings = openSettings(main);
        // Pausing main puts it behind settings, as it is when the user chooses a theme.
        controller.pause();

        choose(settings, "theme", 1); // jz

        // Choosing a theme finishes settings and recreates the main screen, whose theme colour
        // then differs from the one read before.
        assertTrue(settings.isFinishing());
        assertNotEquals(main, controller.get());
        assertNotEquals(colour, ColorUtils.getThemeColor(controller.get()));
    }
}
