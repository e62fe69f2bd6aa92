/*
 * Runs a live search over the locale's tool names. Each text change filters the name list and
 * shows the matches in a two-column grid. With empty text the results clear, and a panel of
 * recent-search chips appears if there are any. Tapping a result opens the tool through ToolMenu
 * and records its FavoriteStore index in SearchHistory; loadHistory turns those indexes back into
 * chip labels. A long press enters selection mode, which shows the FAB, and the FAB adds the
 * picked tools to favorites.
 */
package com.Belnofen.WoodenLetter.activitys.search;

import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.SelectableAdapter;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.Belnofen.WoodenLetter.util.ItemFilter;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchActivity extends BaseActivity {
    private ToolListAdapter adapter;
    private FavoriteStore favorites;

    private ChipGroup historyChipGroup;
    private ViewGroup historyLayout;
    private View clearView;
    /**
     * Opens tools by display name, for both search results and history chips.
     */
    private ToolMenu searchHelper = new ToolMenu(activity);

    /**
     * Bound to the clear view in initHistoryViews. It wipes the stored history, removes every chip
     * and hides the panel.
     */
    private void onBackClicked(View view) {
        SearchHistory.getInstance().clear();
        historyChipGroup.removeAllViews();
        historyLayout.setVisibility(View.GONE);
    }

    private void onChipClick(String text, View view) {
        searchHelper.openToolByName(text);
    }

    /**
     * With nothing picked it only shows a toast and leaves selection mode. Otherwise it saves the
     * picked names as favorites before leaving the mode.
     */
    private void onAddClick(View view) {
        if (!adapter.hasSelection()) {
            showToastRes(R.string.not_choice);
            adapter.exitSelectionMode();
            return;
        }
        List<String> tools = adapter.getSelectedItems();
        FavoriteStore store = new FavoriteStore(activity);
        store.addNames(tools);

        adapter.exitSelectionMode();
        showToastRes(R.string.add_favorite_ok);
    }

    private Chip createChip(String str) {
        Chip chip = new Chip(activity);
        chip.setText(str);
        // Fixed opaque grey text colour in ARGB. The chip's label is the tool name, which
        // onChipClick opens.
        chip.setTextColor(0xFF757575);
        chip.setChipBackgroundColorResource(R.color.light_gray);
        chip.setOnClickListener(v -> onChipClick(str, v));
        return chip;
    }

    private void initHistoryViews() {
        historyLayout = findViewById(R.id.his_search_layout);
        historyChipGroup = findViewById(R.id.his_chip_group);
        clearView = findViewById(R.id.clear_tvw);
        clearView.setOnClickListener(this::onBackClicked);
    }

    /**
     * Reads history only once, from onCreate, so tools opened during this visit show up as chips
     * only on a later launch. Each stored index is turned back into a name through
     * FavoriteStore.getName.
     */
    private void loadHistory() {
        List<Integer> history = SearchHistory.getInstance().getHistory();
        if (history.size() == 0)
            historyLayout.setVisibility(View.GONE);
        else {
            for (Integer historyId : history) {
                Chip chip = createChip(favorites.getName(historyId));
                historyChipGroup.addView(chip);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        favorites = new FavoriteStore(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setTitle((CharSequence) null);
        EditText editText = findViewById(R.id.searchEdtTxt);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts with no items; results arrive only through setItems in the text watcher.
        adapter = new ToolListAdapter(this, new ArrayList<Integer>());
        adapter.setHasStableIds(true);
        adapter.setListener(new ToolListAdapter.OnToolClickListener() {
            @Override
            public void onToolClick(String name, int position, ToolListAdapter adapter) {
                searchHelper.openToolByName(name);

                // 加入历史搜索
                SearchHistory.getInstance().add(favorites.findIndex(name));
            }

            @Override
            public boolean onToolLongClick(String name, int position, ToolListAdapter adapter) {
                // Selects the pressed tool when entering selection mode, then toggles the mode. A
                // long press while already selecting therefore leaves the mode.
                if (!adapter.isSelectionMode()) {
                    adapter.selectPosition(position);
                }
                adapter.setSelectionMode(!adapter.isSelectionMode());
                return true;
            }
        });
        recyclerView.setAdapter(adapter);

        // Names are resolved once here from the locale's string ids, and every search filters this
        // fixed list.
        Integer[] tools = FeatureLists.getToolsForLocale();
        List<String> toolName = new ArrayList<>();
        for (Integer id : tools) {
            toolName.add(getString(id));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text clears the results. The history panel comes back only if it still
                // holds chips, so after the history is cleared it stays hidden.
                if (charSequence.length() == 0) {
                    adapter.clear();
                    if (historyLayout.getVisibility() == View.GONE) {
                        if (historyChipGroup.getChildCount() > 0)
                            historyLayout.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (historyLayout.getVisibility() == View.VISIBLE)
                    historyLayout.setVisibility(View.GONE);


                // toSearchKey returns the name itself, so matching runs on the tool's display
                // text.
                List<String> list = new ItemFilter<String>(toolName, charSequence.toString()) {
                    @Override
                    public String toSearchKey(String item) {
                        return item;
                    }
                }.filter();

                List<Integer> ids = new ArrayList<>();
                for (String name : list) {
                    ids.add(FeatureLists.findIdByName(activity, tools, name));
                }
                adapter.setItems(list);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        adapter.setListener(new SelectableAdapter.SelectionListener() {
            @Override
            public void onSelectionModeChanged(SelectableAdapter adapter, boolean isSelectedMode) {
                // On entering selection mode, tools already in favorites are disabled by comparing
                // their FavoriteStore index with the collected list. Leaving the mode hides the
                // FAB again.
                if (isSelectedMode) {
                    fab.show();
                    List collected = favorites.getCollected();
                    List<String> tools = ((ToolListAdapter) adapter).getItems();
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < tools.size(); i++) {
                        if (collected.contains(favorites.findIndex(tools.get(i))))
                            ids.add(i);
                    }
                    adapter.setDisabledPositions(ids);
                } else {
                    fab.hide();
                }
            }
        });

        fab.setOnClickListener(this::onAddClick);

        // The history views must be found before loadHistory and before any text change, since
        // both use these fields.
        initHistoryViews();
        loadHistory();
        // A home-screen shortcut (ShortcutsSendActivity) names its tool by index in "appid".
        if (getIntent().hasExtra("appid"))
            searchHelper.openToolByName(favorites.getName(getIntent().getIntExtra("appid", -1)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps out one level at a time. It first clears any picks, then leaves selection
            // mode, and only then closes the screen.
            if (adapter.hasSelection() && adapter.isSelectionMode()) {
                adapter.clearSelection();
                return true;
            } else if (adapter.isSelectionMode()) {
                adapter.exitSelectionMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {

    }
}
