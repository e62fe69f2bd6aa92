package com.Belnofen.WoodenLetter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.adapter.FeaturedAdapter;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.adapter.SelectableAdapter;
import com.Belnofen.WoodenLetter.adapter.ToolListAdapter;
import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.activitys.AboutActivity;
import com.Belnofen.WoodenLetter.activitys.SettingsActivity;
import com.Belnofen.WoodenLetter.activitys.ToolsActivity;
import com.Belnofen.WoodenLetter.activitys.WebActivity;
import com.Belnofen.WoodenLetter.activitys.search.SearchActivity;
import com.Belnofen.WoodenLetter.activitys.shortcuts.ShortcutsSendActivity;
import com.Belnofen.WoodenLetter.feature.ChoiceItems;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.settings.LauncherIconSwitcher;
import com.Belnofen.WoodenLetter.settings.UpdateChecker;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.Belnofen.WoodenLetter.view.DividerItemDecoration;
import com.litesuits.common.io.FileUtils;
import com.song.woodbox.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Main screen with three pager pages: collected tools (index 0), categories (1) and featured list
 * (2). frameLayout and fab are assigned only in initView, so initView must have run before
 * onCreate's body uses them.
 */
public class LetterActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView mainRecycler;
    private ViewGroup sortLayout;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private FloatingActionButton fab;
    ViewPager viewPager;
    /**
     * Index of the selected page; starting at 0, the first page change treats page 0 as the
     * previous one.
     */
    int currentPage;
    int prevPage;
    private FrameLayout frameLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private ToolMenu toolMenu;
    private ToolListAdapter toolAdapter;
    private FavoriteStore favoriteStore;
    /**
     * True once the empty-state pop-in has finished. refreshCollects clears it so the animation
     * can play again.
     */
    private boolean emptyAnimated;
    private RecyclerView featureRecycler;
    private List<ValueMap> featureItems;
    /**
     * True while the empty-state slide-out runs. onResume skips reloading during it so the pending
     * add is not overtaken by a rebuild.
     */
    private boolean animating = false;
    /**
     * Held in a field because SharedPreferences keeps listeners only weakly. The same instance is
     * also what gets unregistered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);


    private void openSettings(DialogInterface dialog, int which) {
        AndPermission.permissionSetting(this).execute();
    }

    private void onPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("theme")) {
            activity.recreate();
        }
    }

    private void setupNavigation(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void onAllToolsClick(View view) {
        openToolsActivity();
    }

    /**
     * Drops the given names from the adapter. If nothing is left, the empty state comes back:
     * views still slid off screen slide back in over 450 ms, otherwise the pop-in replays.
     */
    private void refreshCollects(ArrayList collects) {
        toolAdapter.removeTools(collects);
        if (toolAdapter.getItemCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (emptyImage.getTranslationX() != 0 && frameLayout.getTranslationX() != 0) {
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(emptyImage, "translationX", emptyImage.getTranslationX(), 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(frameLayout, "translationX", frameLayout.getTranslationX(), 0);
                animatorSet.setDuration(450);
                animatorSet.play(animator1).with(animator2);
                animatorSet.start();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyAnimated = false;
                playEmptyAnimation();
            }
        }
    }

    private void onTab3Click(View v) {
        viewPager.setCurrentItem(2);
    }

    private void addCollects(List appToAdd) {
        toolAdapter.addAll(appToAdd);
    }

    private void onTab2Click(View v) {
        viewPager.setCurrentItem(1);
    }

    private void showPermissionDialog(List<String> permissions) {
        new AlertDialog.Builder(this).setTitle(R.string.point)
                .setMessage(R.string.permission_error_ponit_message)
                .setCancelable(false).setPositiveButton(R.string.manual_authorization, (dialog, which) -> openSettings(dialog, which)).show();
    }

    private void onTab1Click(View v) {
        viewPager.setCurrentItem(0);
    }

    private void onPermissionGranted(List<String> permissions) {
        reloadCollects();
    }

    private void onDeleteClick(View v) {
        if (toolAdapter.hasSelection()) {
            // Snapshot taken before exitSelectionMode, so later changes to the adapter's selection
            // list do not reach the store call or the delayed refresh.
            ArrayList collectToDelete = (ArrayList) ((ArrayList) toolAdapter.getSelectedItems()).clone();
            favoriteStore.removeNames(collectToDelete);
            toolAdapter.exitSelectionMode();
            // Items are removed 200 ms later, after selection mode has been left.
            mainRecycler.postDelayed(() -> refreshCollects(collectToDelete), 200);
        }
    }

    private void onAddToolsClick(View v) {
        startActivityForResult(ToolsActivity.createIntent(activity, true), 10);
    }

    /**
     * Explicit intent built on the application context, with no flags or extras.
     */
    public static Intent createIntent() {
        Intent intent = new Intent();
        intent.setClass(AppUtil.getContext(), LetterActivity.class);
        return intent;
    }

    private ActionBarDrawerToggle createDrawerToggle() {
        return new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.app_name, R.string.app_name);
    }

    private void openToolsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ToolsActivity.class);
        startActivity(intent);
    }

    /**
     * Six category rows, each holding a title string id and a list of tool string ids. Every tool
     * becomes a chip that opens the tool by its localized name.
     */
    private void initCategories() {
        RecyclerView rec = sortLayout.findViewById(R.id.cate_recycler);
        sortLayout.findViewById(R.id.all_tools_lly).setOnClickListener(view -> onAllToolsClick(view));
        PairListBuilder builder = new PairListBuilder<>();
        builder.setKeys("title", "tools");
        builder.addValues(R.string.daily_tools, FeatureLists.getTextTools());
        builder.addValues(R.string.image_tools, FeatureLists.getImageTools());
        builder.addValues(R.string.device_tools, FeatureLists.getSystemTools());
        builder.addValues(R.string.clean_tools, FeatureLists.getCleanTools());
        builder.addValues(R.string.transcode_tools, FeatureLists.getCodingTools());
        builder.addValues(R.string.other_tools, FeatureLists.getNetTools());
        final GenericAdapter categoriesAdapter = new GenericAdapter(activity, builder.getRows(), R.layout.list_item_cate) {
            private Chip createChip(String name) {
                Chip chip = new Chip(activity);
                chip.setText(name);
                chip.setTextColor(Color.DKGRAY);
                chip.setChipBackgroundColorResource(R.color.light_gray);
                chip.setOnClickListener(view -> onChipClicked(name, view));
                return chip;
            }

            private void onChipClicked(String name, View view) {
                toolMenu.openToolByName(name);
            }

            public void bindItem(GenericHolder holder, int position) {
                HashMap<String, Object> item = (HashMap<String, Object>) items.get(position);
                TextView titleTvw = (TextView) holder.findView(R.id.title_tvw);
                titleTvw.setText((Integer) item.get("title"));
                ChipGroup chipGroup = (ChipGroup) holder.findView(R.id.chip_group);
                assert item.get("tools") != null;
                // A recycled row still holds the chips of the row it showed before.
                chipGroup.removeAllViews();
                // Tool entries are string resource ids. A chip shows the resolved text, and its
                // click looks the tool up by that same text.
                for (int tool : (ArrayList<Integer>) item.get("tools")) {
                    chipGroup.addView(createChip(activity.getString(tool)));
                }
            }
        };
        rec.setLayoutManager(new LinearLayoutManager(activity));
        rec.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.list_divider_height, 0));
        rec.setAdapter(categoriesAdapter);
    }

    /**
     * Scales the empty illustration from 0 to 1 over 710 ms. It runs at most once until
     * emptyAnimated is cleared, and the flag is set only when the animation ends.
     */
    private void playEmptyAnimation() {
        if (emptyAnimated)
            return;
        // First child of the noCollection layout on page 0, the same layout held in emptyLayout.
        ImageView target = (ImageView) ((LinearLayout) ((ViewPagerAdapter) Objects.requireNonNull(viewPager.getAdapter())).getView(0).findViewById(R.id.noCollection)).getChildAt(0);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 0, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(710);
        //使用动画插值器
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.play(animatorX).with(animatorY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                emptyAnimated = true;
                super.onAnimationEnd(animation);
            }
        });
        set.start();
    }

    /**
     * Migrates the legacy favorites file if present, prunes unknown ids, then rebuilds the
     * collection grid and its adapter.
     */
    private void reloadCollects() {
        // This legacy file lives on external storage, which is why initData gates this method on
        // the storage permission.
        String oldFavoritePath = Environment.getExternalStorageDirectory() + "/.WoodenLetter/config/myLove";
        File oldFavoriteFile = new File(oldFavoritePath);
        if (oldFavoriteFile.exists()) {
            ArrayList favoriteFromBackup = new ArrayList();
            try {
                // The file is a comma-separated list of names. Each name is resolved to a string
                // resource id, and 0 means no match.
                String[] favorite = FileUtils.readFileToString(new File(oldFavoritePath)).split(",");
                for (String aFavorite : favorite) {
                    int resId = getStringResId(aFavorite);
                    // Names without a matching resource: a few known old names map to renamed
                    // resources, and any other name is dropped.
                    if (resId == 0) {
                        if (aFavorite.equals("一个木译")) {
                            favoriteFromBackup.add(R.string.翻译);
                        } else if (aFavorite.equals("修改LCD密度")) {
                            favoriteFromBackup.add(R.string.DPI修改);
                        } else if (aFavorite.equals("IP地址查询")) {
                            favoriteFromBackup.add(R.string.全球IP查询);
                        } else if (aFavorite.equals("二维码生成")) {
                            favoriteFromBackup.add(R.string.二维码工具);
                        } else if (aFavorite.equals("图片转链接")) {
                            favoriteFromBackup.add(R.string.图片转链接);
                        }
                    } else {
                        favoriteFromBackup.add(resId);
                    }
                }
                // Runs only when reading succeeded. The file is then deleted, so later calls skip
                // this block; after a failed read it stays for the next try.
                favoriteStore.saveIndexes(favoriteFromBackup);
                oldFavoriteFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, String.valueOf(e), Toast.LENGTH_SHORT).show();
            }
        }
        if (toolAdapter != null) {
            toolAdapter.clear();
        }

        ArrayList<Integer> indexes = favoriteStore.getCollected();
        // Prunes collected ids the store no longer recognises, both from storage and from the
        // list handed to the adapter. Both loops walk copies, so removing is safe.
        for (Integer gid : new ArrayList<>(indexes)) {
            if (!favoriteStore.hasId(gid)) {
                favoriteStore.removeItem(gid);
                int i = 0;
                for (int id : new ArrayList<>(indexes)) {
                    if (id == gid) {
                        indexes.remove(i--);
                    }
                    i++;
                }
            }
        }
        mainRecycler = ((ViewPagerAdapter) Objects.requireNonNull(viewPager.getAdapter())).getView(0).findViewById(R.id.mainWorldRecVw);
        // Two-column staggered grid.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mainRecycler.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(400);
        animator.setRemoveDuration(400);
        mainRecycler.setItemAnimator(animator);
        toolAdapter = new ToolListAdapter(this, indexes);
        toolAdapter.setShowTags(false);
        // Stable ids let the item animator match items across changes, so ToolListAdapter must
        // give each item a fixed id.
        toolAdapter.setHasStableIds(true);
        mainRecycler.setAdapter(toolAdapter);
        // A tool whose name matches a featured item opens that item's url in WebActivity. Anything
        // else is opened as a tool by name.
        toolAdapter.setListener(new ToolListAdapter.OnToolClickListener() {
            @Override
            public void onToolClick(String name, int index, ToolListAdapter adapter) {
                boolean consumed = false;
                if (featureItems != null) {
                    for (ValueMap item : featureItems) {
                        if (item.getString("name").equals(name)) {
                            activity.startActivity(WebActivity.createUrlIntent(item.getString("url")));
                            consumed = true;
                            break;
                        }
                    }
                }
                if (!consumed)
                    toolMenu.openToolByName(name);
            }

            @Override
            public boolean onToolLongClick(String name, int index, ToolListAdapter adapter) {
                // Long press toggles selection mode. Entering it with nothing selected selects the
                // pressed item, and returning true consumes the press.
                if (toolAdapter.isSelectionMode()) {
                    toolAdapter.exitSelectionMode();
                } else {
                    toolAdapter.setSelectionMode(true);
                }
                if (toolAdapter.isSelectionMode() && !toolAdapter.hasSelection()) {
                    toolAdapter.selectPosition(index);
                }
                return true;
            }
        });
        toolAdapter.setListener(new SelectableAdapter.SelectionListener() {
            @Override
            public void onSelectionModeChanged(SelectableAdapter adapter, boolean enabled) {
                if (enabled) {
                    fab.show();
                } else {
                    fab.hide();
                }
                super.onSelectionModeChanged(adapter, enabled);
            }
        });
        // An empty collection plays the pop-in, otherwise the empty state is hidden.
        if (toolAdapter.getItemCount() <= 0) {
            playEmptyAnimation();
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Built only on the first visit to page 2, then faded in over 800 ms.
     */
    private void setupFeatureList() {
        FeaturedAdapter adapter = new FeaturedAdapter(this, ChoiceItems.buildChoices(activity));
        featureRecycler.setLayoutManager(new LinearLayoutManager(activity));
        featureRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.list_divider_height, 0));
        featureRecycler.setAdapter(adapter);
        ObjectAnimator.ofFloat(featureRecycler, "alpha", 0, 1).setDuration(800).start();
    }

    /**
     * When the empty state is showing, the illustration slides 270dp left and the add frame slides
     * 50px past the right screen edge over 450 ms. Only then is the layout hidden and the names
     * added. animating guards onResume meanwhile.
     */
    public void addWithAnimation(List<String> collections) {
        Runnable addCollectTask = () -> addCollects(collections);
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            animating = true;
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(emptyImage, "translationX", emptyImage.getTranslationY(), -ScreenUtil.dp2px(this, 270.0F));
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(frameLayout, "translationX", frameLayout.getTranslationY(), ScreenUtil.getScreenWidth(this) + 50);
            animatorSet.setDuration(450).play(animator1).with(animator2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    emptyLayout.setVisibility(View.GONE);
                    addCollectTask.run();
                    animating = false;
                    super.onAnimationEnd(animation);
                }
            });
            animatorSet.start();
        } else {
            addCollectTask.run();
        }
    }

    /**
     * Returning true for every id marks the chosen item as selected in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_settings:
                activity.openActivity(SettingsActivity.class);
                break;
            case R.id.nav_about:
                activity.openActivity(AboutActivity.class);
                break;
            case R.id.nav_exit:
                activity.finish();
                break;
            case R.id.nav_all_tools:
                openToolsActivity();
                break;
            case R.id.nav_add_shortcuts:
                activity.openActivity(ShortcutsSendActivity.class);
                break;
        }
        return true;
    }

    /**
     * Builds the three pages in order. That order fixes the indices used by the tab clicks and by
     * onPageSelected.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        setupDrawer();
        AppBarLayout appBar = findViewById(R.id.appbar);
        // onCreate lays content out under the transparent status bar, so the app bar is pushed
        // down by the bar's height.
        appBar.setPadding(0, ScreenUtil.getStatusBarHeight(this.activity), 0, 0);
        List<View> pages = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        CoordinatorLayout collectionLayout = (CoordinatorLayout) inflater.inflate(R.layout.main_home, null);
        fab = collectionLayout.findViewById(R.id.deleteFltBtn);
        pages.add(collectionLayout);
        emptyLayout = collectionLayout.findViewById(R.id.noCollection);
        emptyImage = collectionLayout.findViewById(R.id.emptyIllusIvw);
        // Relies on layout order: the add frame is the second child of noCollection.
        frameLayout = (FrameLayout) emptyLayout.getChildAt(1);
        emptyImage.setImageResource(R.drawable.ic_not_collection);
        sortLayout = (ViewGroup) inflater.inflate(R.layout.main_sort, null);
        pages.add(sortLayout);
        initCategories();
        LinearLayout featuredLayout = (LinearLayout) inflater.inflate(R.layout.main_featured, null);
        featureRecycler = featuredLayout.findViewById(R.id.featureRecycler);
        pages.add(featuredLayout);
        // Icon rows are index-aligned with the tabs. Row i holds the filled icon shown when tab i
        // is selected and the outline icon otherwise.
        PairListBuilder builder = new PairListBuilder<>();
        builder.setKeys("selected", "absent");
        builder.addValues(R.drawable.ic_btm_navi_home_fill, R.drawable.ic_btm_navi_home);
        builder.addValues(R.drawable.ic_btm_navi_sort_fill, R.drawable.ic_btm_navi_sort);
        builder.addValues(R.drawable.ic_btm_navi_fat_fill, R.drawable.ic_btm_navi_fat);
        builder.addValues(R.drawable.ic_btm_navi_rank_fill, R.drawable.ic_btm_navi_rank);
        List<HashMap<String, Object>> iconsList = builder.getRows();
        LinearLayout btnOne = findViewById(R.id.btmNaviItem1);
        btnOne.setOnClickListener(view -> onTab1Click(view));
        LinearLayout btnTwo = findViewById(R.id.btmNaviItem2);
        btnTwo.setOnClickListener(view -> onTab2Click(view));
        LinearLayout btnThree = findViewById(R.id.btmNaviItem3);
        btnThree.setOnClickListener(view -> onTab3Click(view));
        List<LinearLayout> itemsList = new ArrayList<>();
        itemsList.add(btnOne);
        itemsList.add(btnTwo);
        itemsList.add(btnThree);
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private void refreshFeatured() {
                setupFeatureList();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Restores the previous tab to its outline icon and dark label, then highlights
                // the new tab with the filled icon and theme color.
                prevPage = currentPage;
                currentPage = position;
                HashMap<String, Object> prevItem = iconsList.get(prevPage);
                ImageView prevImg = (ImageView) itemsList.get(prevPage).getChildAt(0);
                prevImg.setImageResource((Integer) prevItem.get("absent"));
                ((TextView) ((ViewGroup) prevImg.getParent()).getChildAt(1)).setTextColor(getResources().getColor(R.color.light_black));

                HashMap<String, Object> currentItem = iconsList.get(currentPage);
                ImageView currentImg = (ImageView) itemsList.get(currentPage).getChildAt(0);
                currentImg.setImageResource((Integer) currentItem.get("selected"));
                ((TextView) ((ViewGroup) currentImg.getParent()).getChildAt(1)).setTextColor(ColorUtils.getThemeColor(activity));
                // The feature list is built only once, 300 ms after page 2 is first selected, so
                // its fade-in starts after the page switch.
                if (currentPage == 2) {
                    if (featureRecycler.getAdapter() == null) {
                        featureRecycler.postDelayed(() -> refreshFeatured(), 300);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initData() {
        // Created first because reloadCollects depends on it in either permission branch.
        favoriteStore = new FavoriteStore(this);
        if (LauncherIconSwitcher.getIcon() == -1) {
            saveInt("icon", 7);
        }
        // Collections load only once write permission is granted. While it is missing, toolAdapter
        // stays null, which is why onResume and onKeyDown check for null.
        if (!AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).onGranted(this::onPermissionGranted)
                    .onDenied(this::showPermissionDialog).start();
        } else {
            reloadCollects();
        }
    }

    public void setupDrawer() {
        drawer = findViewById(R.id.drawer);
        toggle = createDrawerToggle();
        navigationView = findViewById(R.id.navigation);
        drawer.addDrawerListener(toggle);
        TextView titleTvw = navigationView.getHeaderView(0).findViewById(R.id.nav_header_subtitle);
        int count = FeatureLists.getToolsForLocale().length;
        titleTvw.setText(getResources().getString(R.string.nav_header_subtitle, count));
        setupNavigation(navigationView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 10 with non-null data adds the names from the "collects"
        // extra.
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            addWithAnimation(data.getStringArrayListExtra("collects"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle has to see configuration changes to keep its indicator in sync.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent status bar with content laid out behind it; initView pads the app bar to
        // make up for this.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        toolMenu = new ToolMenu(this);
        // These views come from initView, so these lines must run after it.
        frameLayout.setOnClickListener(view -> onAddToolsClick(view));
        fab.setOnClickListener(view -> onDeleteClick(view));
        new UpdateChecker(activity).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves selection mode first instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && toolAdapter != null && toolAdapter.isSelectionMode()) {
            toolAdapter.exitSelectionMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the home button. The android.R.id.home case
        // runs only if the toggle did not consume it.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_search:
                openActivity(SearchActivity.class);
                break;
            case android.R.id.home:
                drawer.openDrawer(GravityCompat.START);
                break;
        }
        return true;
    }

    /**
     * Listens only while paused, that is while another screen such as settings is in front. A
     * theme change made there recreates this activity.
     */
    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(prefListener);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    protected void onResume() {
        if (toolAdapter != null) {
            // Reloads when the store holds more ids than the adapter's non-ad items, for example 5
            // stored against 3 shown. It is skipped while the add animation is running.
            if ((emptyLayout.getVisibility() == View.GONE || toolAdapter.getItemCount() == 0)
                    && favoriteStore.getCollected().size() > toolAdapter.getNonAdCount() && !animating) {
                // collection updated
                reloadCollects();
            }
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onResume();
    }
}
