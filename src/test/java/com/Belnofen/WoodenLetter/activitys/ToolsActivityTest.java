/*
 * Robolectric tests for the all-tools screen, reached from the main screen or built directly from
 * an intent. Each test clicks list rows, the floating button or menu items, then checks the
 * adapter's selection state, the latest toast, the started activity and what FavoriteStore holds.
 * The first test goes back to the main screen with a pause and resume and compares its grid with
 * the rows it just added. The third test builds the screen twice from one add-all intent and
 * checks that only the first build preselects tools.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.program.tran.TranActivity;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.song.woodbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.Belnofen.WoodenLetter.AppRoute.back;
import static com.Belnofen.WoodenLetter.AppRoute.collect;
import static com.Belnofen.WoodenLetter.AppRoute.freshDataPreferences;
import static com.Belnofen.WoodenLetter.AppRoute.row;
import static com.Belnofen.WoodenLetter.AppRoute.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {
    @Before
    public void setUp() {
        // Clears stored data before each test, so favourites saved by an earlier test cannot
        // change the expected lists.
        freshDataPreferences();
    }

    /**
     * Fetches the adapter of the tools RecyclerView again on every call; the cast fails if the
     * screen binds another adapter type.
     */
    private static ToolListAdapter adapter(Activity tools) {
        return (ToolListAdapter) ((RecyclerView) tools.findViewById(R.id.worldRecVw)).getAdapter();
    }

    @Test
    public void browseOpensAToolAndLongPressAddsTheChosenToFavourites() {
        // Seeds one favourite before the main screen is built, so the saved list checked below
        // starts with 5 ahead of the two ids added here.
        collect(5);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume, so the permission grant above has to come first
        // to be seen by them.
        ActivityController<LetterActivity> home = Robolectric.buildActivity(LetterActivity.class).setup();
        LetterActivity main = home.get();
        main.findViewById(R.id.all_tools_lly).performClick();
        // AppRoute.started reads the activity that the click started, so it must come after
        // performClick.
        ToolsActivity tools = AppRoute.started(main);
        assertEquals(main.getString(R.string.all), tools.getSupportActionBar().getTitle().toString());
        RecyclerView list = tools.findViewById(R.id.worldRecVw);
        ToolListAdapter adapter = adapter(tools);
        // Index 0 is expected to be R.string.翻译, which is why clicking row 0 must start
        // TranActivity.
        assertEquals(main.getString(R.string.翻译), adapter.getItems().get(0));
        row(list, 0).performClick();
        assertEquals(TranActivity.class.getName(), startedClass());

        // The long press enters selection mode; with row 2 clicked later, it accounts for the two
        // new ids saved below.
        row(list, 1).performLongClick();
        assertTrue(adapter.isSelectionMode());
        // The R.string.尺子 row is found by its label rather than by a fixed position; clicking it
        // in selection mode is expected not to select it.
        int ruler = adapter.getItems().indexOf(main.getString(R.string.尺子));
        row(list, ruler).performClick();
        assertFalse(adapter.isSelected(ruler));
        row(list, 2).performClick();
        // The floating button saves the current selection, shows add_favorite_ok and leaves
        // selection mode.
        tools.findViewById(R.id.fab).performClick();
        assertEquals(main.getString(R.string.add_favorite_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isSelectionMode());
        assertEquals(Arrays.asList(5, 61, 62), new FavoriteStore(main).getCollected());
        // The pause and resume let the main screen refresh from FavoriteStore; its grid entries 1
        // and 2 are then compared with list rows 1 and 2.
        home.pause().resume();
        ToolListAdapter grid = (ToolListAdapter) ((RecyclerView) main.findViewById(R.id.mainWorldRecVw)).getAdapter();
        assertEquals(adapter.getItems().subList(1, 3), grid.getItems().subList(1, 3));
    }

    @Test
    public void addWithNothingChosenSaysSoAndCancelLeavesSelection() {
        // With fresh preferences and no seeding, the store starts empty, which the size check of 0
        // below relies on.
        LetterActivity main = AppRoute.main();
        main.findViewById(R.id.all_tools_lly).performClick();
        ToolsActivity tools = AppRoute.started(main);
        // The handler is called with a fake menu item, so no options menu has to be inflated and
        // shown.
        tools.onOptionsItemSelected(new RoboMenuItem(R.id.action_add).setTitle(tools.getString(R.string.add_favorites)));
        assertTrue(adapter(tools).isSelectionMode());
        // With nothing chosen the button shows not_add, keeps the screen open and stores nothing.
        tools.findViewById(R.id.fab).performClick();
        assertEquals(tools.getString(R.string.not_add), ShadowToast.getTextOfLatestToast());
        assertFalse(tools.isFinishing());
        assertEquals(0, new FavoriteStore(tools).getSize());
        tools.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel).setTitle(tools.getString(R.string.cancel)));
        assertFalse(adapter(tools).isSelectionMode());
    }

    @Test
    public void addAllModePreselectsOnlyTheFirstTimeAndBackClearsTheSelectionFirst() {
        // Passing true asks for the add-all mode; the same intent is reused for the second build
        // below.
        Intent intent = ToolsActivity.createIntent(RuntimeEnvironment.getApplication(), true);
        ToolsActivity first = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        ToolListAdapter adapter = adapter(first);
        // Compared as sets, so the order in which the adapter reports its selection does not
        // matter.
        Set<String> chosen = new HashSet<>(adapter.getSelectedItems());
        Set<String> expected = new HashSet<>();
        // The eight tools expected to be preselected, each turned into its label through the
        // activity.
        for (int tool : new int[]{R.string.网速测试, R.string.以图搜图, R.string.汇率转换, R.string.应用管理, R.string.尺子,
                R.string.二维码工具, R.string.YouTube封面获取, R.string.Instagram照片下载})
            expected.add(first.getString(tool));
        assertEquals(expected, chosen);
        // The first back only clears the selection and stays in selection mode; the second back
        // finishes the screen.
        back(first);
        assertFalse(first.isFinishing());
        assertFalse(adapter.hasSelection());
        assertTrue(adapter.isSelectionMode());
        back(first);
        assertTrue(first.isFinishing());

        // Built again from the same intent, the screen preselects nothing; unlike the plain screen
        // above, an empty add here finishes it with RESULT_CANCELED.
        ToolsActivity again = Robolectric.buildActivity(ToolsActivity.class, intent).setup().get();
        assertFalse(adapter(again).hasSelection());
        again.findViewById(R.id.fab).performClick();
        assertEquals(again.getString(R.string.not_add), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
