/*
 * Robolectric tests for the shortcut screen, which is opened from the drawer's add-shortcuts item.
 * On the default SDK level, clicking a tool row pins a launcher shortcut whose intent opens
 * SearchActivity, and that screen then starts the tool. The second test lowers
 * Build.VERSION.SDK_INT to N_MR1 by reflection around its clicks. It checks the older
 * install-shortcut broadcast and a reminder dialog whose buttons open the app's settings page or
 * stop the reminder from showing again.
 */
package com.Belnofen.WoodenLetter.activitys.shortcuts;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.activitys.search.SearchActivity;
import com.Belnofen.WoodenLetter.program.ruler.RulerActivity;
import com.song.woodbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.Belnofen.WoodenLetter.AppRoute.freshDataPreferences;
import static com.Belnofen.WoodenLetter.AppRoute.row;
import static com.Belnofen.WoodenLetter.AppRoute.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsSendActivityTest {
    /**
     * Robolectric's application, used to reach the shortcut manager, the sent broadcasts and the
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears stored data before each test, so saved settings such as a silenced reminder
        // cannot carry over between tests.
        freshDataPreferences();
    }

    /** The shortcut screen as the drawer opens it, with the ruler's row (index 6) laid out. */
    private static View rulerRow() {
        LetterActivity main = AppRoute.main();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.nav_add_shortcuts, 0);
        // The drawer action starts ShortcutsSendActivity, and AppRoute.started fetches it from the
        // main screen.
        ShortcutsSendActivity send = AppRoute.started(main);
        View row = row(send.findViewById(R.id.recycler_view), 6);
        // The row shows the tool's name, and a second text view shows only the name's first
        // character.
        assertEquals(send.getString(R.string.尺子), ((TextView) row.findViewById(R.id.fun_name_tvw)).getText().toString());
        assertEquals(send.getString(R.string.尺子).substring(0, 1), ((TextView) row.findViewById(R.id.name_char_tvw)).getText().toString());
        return row;
    }

    @Test
    public void aToolRowPinsAShortcutThatOpensTheToolThroughSearch() {
        // On the default SDK level the click goes through ShortcutManager and pins exactly one
        // shortcut.
        rulerRow().performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut id is the tool's number as a string; for R.string.尺子 it is 5, the same
        // number as the appid extra checked in the next test.
        assertEquals("5", pinned.get(0).getId());
        assertEquals(app.getString(R.string.尺子), pinned.get(0).getShortLabel().toString());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Building SearchActivity from the shortcut intent is enough for it to start
        // RulerActivity, with nothing typed.
        Robolectric.buildActivity(SearchActivity.class, intent).setup();
        assertEquals(RulerActivity.class.getName(), startedClass());
    }

    @Test
    public void beforeAndroidOTheLauncherBroadcastIsSentAndTheReminderCanBeSilenced() {
        View row = rulerRow();
        // SDK_INT is lowered only after rulerRow(), so the screen itself is built on the default
        // level and only the clicks see N_MR1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            row.performClick();
            // On this level the click sends a launcher broadcast instead of pinning; index 0 is
            // the first broadcast of this test.
            Intent install = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
            assertEquals(app.getString(R.string.尺子), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertNotNull((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
            Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // The wrapped intent carries the tool number under "appid"; -1 would mean the extra is
            // missing.
            assertEquals(5, open.getIntExtra("appid", -1));
            // A reminder dialog follows the broadcast, and its negative button opens this app's
            // page in system settings.
            Dialog reminder = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.already_try_add), ((TextView) reminder.findViewById(R.id.title_tvw)).getText().toString());
            reminder.findViewById(R.id.negative_btn).performClick();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

            // A second click sends the broadcast again and shows a new reminder, which the
            // positive button then closes.
            row.performClick();
            reminder = ShadowDialog.getLatestDialog();
            reminder.findViewById(R.id.positive_btn).performClick();
            assertFalse(reminder.isShowing());
            // The third click still sends a broadcast, three in all, but the latest dialog is
            // still the one closed above, so the positive button stopped the reminder.
            row.performClick();
            assertEquals(3, shadowOf(app).getBroadcastIntents().size());
            assertSame(reminder, ShadowDialog.getLatestDialog());
        } finally {
            // Sets SDK_INT back even if an assertion fails, so later tests in the same JVM run on
            // the usual level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
