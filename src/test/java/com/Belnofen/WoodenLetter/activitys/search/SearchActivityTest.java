/*
 * Robolectric tests for tool search, which is opened through the main screen's search menu item.
 * Text typed into the search field replaces the adapter's items with the matching tool names.
 * Opening a result starts that tool and writes its id to search_history.json in the data folder,
 * and a later build of the screen turns that history into chips. The second test covers selection
 * mode, adding results to FavoriteStore, and the steps that back takes before the screen finishes.
 */
package com.Belnofen.WoodenLetter.activitys.search;

import android.support.design.chip.ChipGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.program.splice.ImageSpliceActivity;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.Belnofen.WoodenLetter.AppRoute.back;
import static com.Belnofen.WoodenLetter.AppRoute.freshDataPreferences;
import static com.Belnofen.WoodenLetter.AppRoute.row;
import static com.Belnofen.WoodenLetter.AppRoute.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /** SearchHistory makes its folder once, when first loaded; each test starts with empty storage. */
    @Before
    public void setUp() {
        freshDataPreferences();
        // Builds a new instance through the class's private constructor and stores it in the
        // static instance field, so this test's searches start from an empty history.
        ReflectionHelpers.setStaticField(SearchHistory.class, "instance", ReflectionHelpers.callConstructor(SearchHistory.class));
    }

    /**
     * The menu item goes straight to onOptionsItemSelected; AppRoute.started then picks up the
     * SearchActivity that this call started.
     */
    private static SearchActivity openSearch(LetterActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        return AppRoute.started(main);
    }

    /**
     * The items are read right after setText, so the filtering is expected to run at once, without
     * waiting for the looper.
     */
    private static List<String> search(SearchActivity search, String query) {
        ((EditText) search.findViewById(R.id.searchEdtTxt)).setText(query);
        return ((ToolListAdapter) ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter()).getItems();
    }

    /**
     * Puts a comma after every label, so callers compare against String.join plus one comma; for
     * labels A and B both sides read "A,B,".
     */
    private static String names(SearchActivity search, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids)
            text.append(search.getString(id)).append(',');
        return text.toString();
    }

    @Test
    public void typingFiltersToolNamesAndAnOpenedOneJoinsTheHistoryChips() throws Exception {
        LetterActivity main = AppRoute.main();
        SearchActivity search = openSearch(main);
        View history = search.findViewById(R.id.his_search_layout);
        // The history block stays hidden while no search result has been opened.
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(Collections.singletonList(search.getString(R.string.MD5加密)), search(search, "md5"));
        List<String> found = search(search, "图片");
        // The order of the five results is checked, not only which tools they are.
        assertEquals(names(search, R.string.图片压缩, R.string.图片拼接, R.string.图片转链接, R.string.图片文字化,
                R.string.图片转文本编码), String.join(",", found) + ",");
        // Row 1 of these results is R.string.图片拼接, so ImageSpliceActivity must start.
        row(search.findViewById(R.id.recycler_view), 1).performClick();
        assertEquals(ImageSpliceActivity.class.getName(), startedClass());
        File file = new File(FileHelper.getDataDir(), "search_history.json");
        // The history file holds a JSON array of tool ids; after one opened tool it reads exactly
        // [20].
        assertEquals("[20]", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // An empty query gives no results at all, not the full tool list.
        assertTrue(search(search, "").isEmpty());

        // A second search screen from the same main screen reads the saved history and shows one
        // chip for it.
        SearchActivity again = openSearch(main);
        ChipGroup chips = again.findViewById(R.id.his_chip_group);
        assertEquals(1, chips.getChildCount());
        assertEquals(again.getString(R.string.图片拼接), ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        assertEquals(ImageSpliceActivity.class.getName(), startedClass());
        // Clearing hides the history block and rewrites the file as an empty array.
        again.findViewById(R.id.clear_tvw).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.his_search_layout).getVisibility());
        assertEquals("[]", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void longPressAddsResultsToFavouritesAndBackLeavesStepByStep() {
        LetterActivity main = AppRoute.main();
        // Makes R.string.二维码工具 a favourite before searching, so it is already stored when the
        // results are shown.
        new FavoriteStore(main).addNames(Collections.singletonList(main.getString(R.string.二维码工具)));
        SearchActivity search = openSearch(main);
        assertEquals(names(search, R.string.二维码工具, R.string.图片转文本编码, R.string.WIFI密码查看, R.string.摩斯电码, R.string.Base64编码转换,
                R.string.网页源码获取), String.join(",", search(search, "码")) + ",");
        RecyclerView list = search.findViewById(R.id.recycler_view);
        ToolListAdapter adapter = (ToolListAdapter) list.getAdapter();
        // Row 0 is the tool made a favourite above; the not_choice toast shows that this long
        // press selected nothing, and the button still leaves selection mode.
        row(list, 0).performLongClick();
        assertTrue(adapter.isSelectionMode());
        search.findViewById(R.id.fab).performClick();
        assertEquals(search.getString(R.string.not_choice), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isSelectionMode());

        // A long press on row 3 and a click on row 4 select two results, so the store then holds
        // three ids: the earlier favourite and the two new ones.
        row(list, 3).performLongClick();
        row(list, 4).performClick();
        search.findViewById(R.id.fab).performClick();
        assertEquals(search.getString(R.string.add_favorite_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(15, 43, 57), new FavoriteStore(main).getCollected());

        // Back takes three steps here: the first clears the selection, the second leaves selection
        // mode, and only the third finishes the screen.
        row(list, 1).performLongClick();
        back(search);
        assertFalse(adapter.hasSelection());
        assertTrue(adapter.isSelectionMode());
        back(search);
        assertFalse(adapter.isSelectionMode());
        assertFalse(search.isFinishing());
        back(search);
        assertTrue(search.isFinishing());
    }
}
