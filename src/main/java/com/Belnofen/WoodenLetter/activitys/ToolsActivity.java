/*
 * Shows the locale's tools in a two-column grid and lets the user pick tools to add to favorites.
 * Opened normally, a tap opens a tool and a long press toggles selection mode. Opened in add-all
 * mode (the "isAddAll" extra), selection mode is on from the start and the chosen names go back to
 * the caller. The adapter's selection listener calls invalidateOptionsMenu, so
 * onPrepareOptionsMenu keeps the menu items, FAB and title in step with the mode. The FAB hands
 * the selection to commitSelection, which stores the names through FavoriteStore.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.SelectableAdapter;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ToolsActivity extends BaseActivity {
    private FloatingActionButton fab;
    private FavoriteStore favorites;

    private Toolbar toolbar;
    /**
     * True when started with "isAddAll". In this mode neither a long press nor back turns
     * selection mode off, and a commit finishes the activity.
     */
    private boolean addAllMode;
    private RecyclerView recyclerView;
    private ToolListAdapter adapter;

    /**
     * Opens a tool from its display name when a grid item is tapped.
     */
    private ToolMenu toolMenu = new ToolMenu(activity);
    /**
     * String resource for the toolbar title outside selection mode. It is set only in the
     * normal-mode branch of onCreate.
     */
    private int allTitleRes;
    // display mode; 0 lists every tool
    private int mode;


    public static Intent createIntent(Context context) {
        Intent i = new Intent();
        i.setClass(context, ToolsActivity.class);
        return i;
    }

    /**
     * When isAddAll is true the caller should start this for a result, since commitSelection then
     * returns the picked names.
     */
    public static Intent createIntent(Context context, boolean isAddAll) {
        return createIntent(context).putExtra("isAddAll", isAddAll);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit);

        favorites = new FavoriteStore(this);
        fab = findViewById(R.id.fab);
        toolbar = findViewById(R.id.exhibitToolbar);
        setSupportActionBar(toolbar);
        addAllMode = getIntent().getBooleanExtra("isAddAll", false);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.worldRecVw);

        // setupList must run before any adapter call below, because it is what creates the
        // adapter.
        if (addAllMode) {
            setupList(FeatureLists.getToolsForLocale());
            adapter.setSelectionMode(true);
        } else if (mode == 0) {
            setupList(FeatureLists.getToolsForLocale());
            Objects.requireNonNull(getSupportActionBar()).setTitle(allTitleRes = R.string.all);
        }

        if (addAllMode) {
            // Preselects a default set of tools only the first time add-all mode opens with no
            // favorites. The saved flag stops this from happening again, even if the user then
            // adds nothing.
            if (!favorites.isNotEmpty() && !loadBoolean("not_first_add_collect", false)) {
                adapter.selectItem(activity.getString(R.string.网速测试));
                adapter.selectItem(activity.getString(R.string.以图搜图));
                adapter.selectItem(activity.getString(R.string.付费音乐下载));
                adapter.selectItem(activity.getString(R.string.汇率转换));
                adapter.selectItem(activity.getString(R.string.应用管理));
                adapter.selectItem(activity.getString(R.string.尺子));
                adapter.selectItem(activity.getString(R.string.二维码工具));
                adapter.selectItem(activity.getString(R.string.YouTube封面获取));
                adapter.selectItem(activity.getString(R.string.Instagram照片下载));
                saveBoolean("not_first_add_collect", true);
            }
        }

        // The FAB commits the current selection. See commitSelection.
        fab.setOnClickListener(this::commitSelection);
    }

    @Override
    protected void initView() {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first undoes selection state. In normal mode it leaves selection mode; in add-all
        // mode it clears the picked items. Only a back with nothing picked in add-all mode falls
        // through and closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isSelectionMode() && !addAllMode) {
                adapter.exitSelectionMode();
                return true;
            } else if (addAllMode && adapter.hasSelection()) {
                adapter.clearSelection();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item sets the mode. Selection turns on only when the tapped item's title
        // equals the add_favorites string, so cancel or any other item turns it off.
        adapter.setSelectionMode(item.getTitle().equals(getString(R.string.add_favorites)));
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu from the selection listener. In add-all mode the
        // cancel item stays hidden, so leaving selection mode is not offered there.
        if (adapter.isSelectionMode()) {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_cancel).setVisible(!addAllMode);
            fab.show();
            getSupportActionBar().setTitle(getString(R.string.add_favorites));
        } else {
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_cancel).setVisible(false);
            fab.hide();
            getSupportActionBar().setTitle(getString(allTitleRes));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps selected positions to tool names through the adapter's current items, e.g. positions
     * [0, 3] with items [A, B, C, D] give [A, D], and saves them as favorites. Then it either
     * returns them under "collects" with RESULT_OK and finishes (add-all mode), or leaves
     * selection mode with a toast.
     */
    private void commitSelection(View view) {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            showToastRes(R.string.not_add);
            // In add-all mode an empty commit closes the activity without setting a result, so the
            // caller gets the default canceled result.
            if (addAllMode) {
                finish();
            }
        } else {
            ArrayList<String> finalAdd = new ArrayList<>();
            List<String> list = adapter.getItems();
            for (Integer index : selectedPositions) {
                finalAdd.add(list.get(index));
            }

            FavoriteStore store = new FavoriteStore(this);
            store.addNames(finalAdd);

            if (addAllMode) {
                Intent i = new Intent();
                i.putStringArrayListExtra("collects", finalAdd);
                setResult(Activity.RESULT_OK, i);
                finish();
            } else {
                adapter.exitSelectionMode();
                showToastRes(R.string.add_favorite_ok);
            }
        }
    }

    /**
     * Builds a new adapter on each call and attaches both listeners to it. The tools array holds
     * string resource ids for the tool names.
     */
    public void setupList(Integer[] tools) {
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ToolListAdapter(this, tools);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        adapter.setListener(new SelectableAdapter.SelectionListener() {
            @Override
            public void onSelectionModeChanged(SelectableAdapter adapter1, boolean isSelectedMode) {
                // Entering selection mode disables every position whose tool is already a
                // favorite. It checks each tool's FavoriteStore index against the collected list,
                // so existing favorites can't be picked again.
                if (isSelectedMode) {
                    List collected = favorites.getCollected();
                    List<String> tools = adapter.getItems();
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 0; i < tools.size(); i++) {
                        if (collected.contains(favorites.findIndex(tools.get(i))))
                            ids.add(i);
                    }
                    adapter.setDisabledPositions(ids);
                }

                invalidateOptionsMenu();
                super.onSelectionModeChanged(ToolsActivity.this.adapter, isSelectedMode);
            }
        });
        adapter.setListener(new ToolListAdapter.OnToolClickListener() {
            @Override
            public void onToolClick(String name, int position, ToolListAdapter adapter) {
                toolMenu.openToolByName(name);
            }

            @Override
            public boolean onToolLongClick(String name, int position, ToolListAdapter adapter) {
                // Outside selection mode a long press first selects the pressed tool, so the mode
                // starts with that tool already picked. In add-all mode selection is already on,
                // so a long press neither selects nor toggles anything.
                if (!adapter.isSelectionMode()) {
                    adapter.selectPosition(position);
                }
                if (!addAllMode) {
                    adapter.setSelectionMode(!adapter.isSelectionMode());
                }
                return true;
            }
        });
    }
}
