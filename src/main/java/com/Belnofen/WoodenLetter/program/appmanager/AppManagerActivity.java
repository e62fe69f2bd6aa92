/*
 * Builds one RecyclerView page per list inside a ViewPager, with a tab strip, and fills each page
 * through AppInfoLoader. The frozen page first collects the disabled package names from a shell
 * command on a worker thread. A chosen action is carried as its string resource id into
 * onAppAction. Freeze and unfreeze run their root commands off the main thread, then move the row
 * between adapters on the UI thread. The field selectingAdapter is shared by the long-press
 * callbacks, the options menu and the back key. Returns from the uninstall screens go to one
 * result listener, which drops every row whose package is gone.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.LongPressSelectAdapter;
import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.program.shell.CommandExecutor;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Four pages, one per AppInfoLoader mode: user apps, system apps, frozen apps and APK files on
 * storage. A tap offers the row's actions (tag "USER", "SYSTEM", "FROZEN" or "APK"); a long press
 * starts a selection that is uninstalled, or on the APK page deleted, in one go.
 */
public class AppManagerActivity extends BaseActivity {
    /**
     * One request code serves every uninstall screen, so a single listener handles all of their
     * returns.
     */
    private static final int REQUEST_UNINSTALL = 1;
    private ViewPager viewPager;
    private AppAdapter userAdapter, systemAdapter, frozenAdapter;
    private ApkAdapter apkAdapter;
    /**
     * The adapter in selection mode, or null.
     */
    private LongPressSelectAdapter selectingAdapter;

    /**
     * All four adapters share this listener, which keeps selectingAdapter, the toolbar title and
     * the menu in step.
     */
    private final LongPressSelectAdapter.LongPressListener selectionListener = new LongPressSelectAdapter.LongPressListener() {
        @Override
        public void onSelectionStarted(LongPressSelectAdapter adapter, int position) {
            // One selection at a time: one started on another page ends the first.
            if (selectingAdapter != null && selectingAdapter != adapter)
                selectingAdapter.endSelection();
            selectingAdapter = adapter;
            // Rebuilding the menu runs onPrepareOptionsMenu, which hides sort and shows the
            // uninstall or delete item.
            invalidateOptionsMenu();
        }

        @Override
        public void onItemAdded(LongPressSelectAdapter adapter, int position) {
            showSelectedCount();
        }

        @Override
        public void onItemRemoved(LongPressSelectAdapter adapter, int position) {
            // Removing the last selected row ends the selection rather than showing a count of
            // zero.
            if (adapter.hasSelection())
                showSelectedCount();
            else
                adapter.endSelection();
        }

        @Override
        public void onSelectionEnded(LongPressSelectAdapter adapter) {
            selectingAdapter = null;
            // Puts back the activity title that the selected count had replaced.
            getSupportActionBar().setTitle(R.string.应用管理);
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_manager);
        setSupportActionBar(findViewById(R.id.toolbar));
        viewPager = findViewById(R.id.view_pager);
        userAdapter = new AppAdapter(this);
        systemAdapter = new AppAdapter(this);
        frozenAdapter = new AppAdapter(this);
        apkAdapter = new ApkAdapter(this);
        userAdapter.setListener((adapter, items, info, position) -> showAppOptions(info, "USER"));
        systemAdapter.setListener((adapter, items, info, position) -> showAppOptions(info, "SYSTEM"));
        frozenAdapter.setListener((adapter, items, info, position) -> showAppOptions(info, "FROZEN"));

        // The page order is the loader's mode: 0 user, 1 system, 2 frozen, 3 APK files.
        LongPressSelectAdapter[] adapters = {userAdapter, systemAdapter, frozenAdapter, apkAdapter};
        ArrayList<View> pages = new ArrayList<>();
        for (int mode = 0; mode < adapters.length; mode++) {
            View page = getLayoutInflater().inflate(R.layout.page_app_list, null);
            RecyclerView list = page.findViewById(R.id.recycler_view);
            list.setLayoutManager(new LinearLayoutManager(this));
            // Each adapter gets the shared selection listener as well as any tap listener set
            // above.
            adapters[mode].setListener(selectionListener);
            // The loader casts the list's adapter, so it is set before the loader starts.
            list.setAdapter(adapters[mode]);
            pages.add(page);
            // The frozen mode needs the disabled package list before loading, so its loader is
            // started later from the worker thread.
            if (mode == 2) {
                frozenAdapter.setEmptyView(page.findViewById(R.id.empty_tvw));
                new Thread(() -> loadFrozenApps(list)).start();
            } else {
                startLoader(list, mode);
            }
        }
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        setupTabs();
    }

    @Override
    protected void initData() {
        // This runs for every return, whatever the result code, because removeUninstalled checks
        // with the package manager which apps are really gone.
        addResultListener(REQUEST_UNINSTALL, (requestCode, resultCode, data) -> removeUninstalled());
    }

    private void startLoader(RecyclerView list, int mode) {
        new AppInfoLoader.AppInfoLoaderBuilder(this).setMode(mode).setRecyclerView(list).build();
    }

    /**
     * Runs on a worker thread. pm prints the disabled packages as "package:name" lines; the names
     * go under the list's R.id.freeze_data tag, where the frozen mode reads them.
     */
    private void loadFrozenApps(RecyclerView list) {
        // Null output leaves the list empty. Each line such as "package:com.example.app" becomes
        // "com.example.app"; trim also drops any trailing carriage return.
        String output = CommandExecutor.exec("pm list packages -d", false).output;
        ArrayList<String> packageNames = new ArrayList<>();
        if (output != null)
            for (String line : output.split("\n"))
                if (line.startsWith("package:"))
                    packageNames.add(line.substring("package:".length()).trim());
        // The tag is set before the loader is posted to the UI thread, so the loader finds the
        // names when it starts.
        list.setTag(R.id.freeze_data, packageNames);
        runOnUiThread(() -> startLoader(list, 2));
    }

    private void setupTabs() {
        String[] titles = getStringArrayRes(R.array.app_manager_tabs);
        MagicIndicator magicIndicator = findViewById(R.id.magic_Indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                indicator.setFillColor(Color.parseColor("#55eeeeee"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles[index]);
                titleView.setNormalColor(Color.parseColor("#99FFFFFF"));
                titleView.setSelectedColor(Color.WHITE);
                // Tapping a title switches the page; ViewPagerHelper.bind makes the indicator
                // follow swipes as well.
                titleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * The actions offered depend on the row's list, given by its tag.
     */
    public void showAppOptions(AppInfo info, String tag) {
        int[] actions;
        // The labels are built in the same order as actions, so the index of the tapped item maps
        // straight back to its resource id.
        if ("APK".equals(tag))
            actions = new int[]{R.string.install, R.string.delete};
        else if ("FROZEN".equals(tag))
            actions = new int[]{R.string.unfreeze, R.string.app_details, R.string.uninstall, R.string.save_icon};
        else
            actions = new int[]{R.string.open_app, R.string.app_details, R.string.uninstall, R.string.save_icon, R.string.freeze};
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++)
            labels[i] = getString(actions[i]);
        new AlertDialog.Builder(this)
                .setTitle(info.getName())
                .setIcon(info.getIcon())
                .setItems(labels, (dialog, which) -> onAppAction(info, tag, actions[which]))
                .show();
    }

    private void onAppAction(AppInfo info, String tag, int action) {
        String pkg = info.getPackageName();
        // A switch on resource ids needs them to be compile-time constants, which they are in an
        // app module.
        switch (action) {
            case R.string.open_app:
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                // The launch intent is null when the package has no launcher activity.
                if (launchIntent == null)
                    showSnackbarRes(R.string.app_cannot_open);
                else
                    startActivity(launchIntent);
                break;
            case R.string.app_details:
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
                break;
            case R.string.uninstall:
                uninstall(Collections.singletonList(info));
                break;
            case R.string.save_icon:
                saveIcon(info);
                break;
            case R.string.freeze:
                // Any tag other than "SYSTEM" takes the row from the user list.
                AppAdapter from = "SYSTEM".equals(tag) ? systemAdapter : userAdapter;
                new Thread(() -> {
                    // The root check and the shell command block, so they run on this thread;
                    // moveRow then touches the adapters on the UI thread.
                    boolean root = CommandExecutor.hasRoot();
                    if (root)
                        CommandExecutor.exec("pm disable " + pkg, true);
                    runOnUiThread(() -> moveRow(info, from, frozenAdapter, root, R.string.freeze_ok));
                }).start();
                break;
            case R.string.unfreeze:
                new Thread(() -> {
                    boolean root = CommandExecutor.hasRoot();
                    if (root)
                        PackageUnfreezer.unfreezePackage(info);
                    // The target list is chosen by FLAG_SYSTEM; a package the manager cannot find
                    // counts as a user app.
                    AppAdapter to = isSystemApp(pkg) ? systemAdapter : userAdapter;
                    runOnUiThread(() -> moveRow(info, frozenAdapter, to, root, R.string.unfreeze_ok));
                }).start();
                break;
            case R.string.install:
                // The URI from FileHelper comes with a read grant, so the installer can open the
                // APK file.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileHelper.getUriForFile(this, new File(info.getPath())), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                break;
            case R.string.delete:
                confirmDelete(Collections.singletonList(info));
                break;
        }
    }

    /**
     * After a freeze or an unfreeze, which needs root, the row leaves one list for the other.
     */
    private void moveRow(AppInfo info, AppAdapter from, AppAdapter to, boolean root, int messageId) {
        // Without root no command ran, so neither list changes.
        if (!root) {
            showSnackbarRes(R.string.need_root);
            return;
        }
        String pkg = info.getPackageName();
        int index = from.indexOfPackage(pkg);
        // A package may be missing from the source list, for example while it is still loading; it
        // is then only added to the target, and only if not already there, so no duplicate row
        // appears.
        if (index != -1)
            from.removeAt(index);
        if (!to.containsPackage(pkg))
            to.addPackage(pkg);
        showSnackbarRes(messageId);
    }

    private boolean isSystemApp(String pkg) {
        try {
            return (getPackageManager().getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void saveIcon(AppInfo info) {
        Bitmap icon = IconLoader.loadIcon(getPackageManager(), info.getPackageName());
        String path = FileHelper.getPictureDir("icon") + "/" + info.getPackageName() + ".png";
        // A missing icon and a failed write both end in the same message.
        if (icon == null || !BitmapUtil.saveBitmap(icon, path)) {
            showSnackbarRes(R.string.save_failed);
            return;
        }
        FileHelper.scanMediaFile(path);
        showSnackbar(getString(R.string.saved_in, FileHelper.removeExternalPrefix(path)));
    }

    /**
     * Opens the system's uninstall screen for each app; the rows of those that went are removed
     * when it returns.
     */
    private void uninstall(List<AppInfo> apps) {
        // Each app gets its own uninstall screen with the same request code. Every return rechecks
        // all rows, so the order in which the screens finish does not matter.
        for (AppInfo info : apps)
            startActivityForResult(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", info.getPackageName(), null)), REQUEST_UNINSTALL);
    }

    private void removeUninstalled() {
        for (AppAdapter adapter : new AppAdapter[]{userAdapter, systemAdapter, frozenAdapter})
            for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
                try {
                    getPackageManager().getPackageInfo(adapter.getItem(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    adapter.removeAt(i);
                }
            }
    }

    private void confirmDelete(List<AppInfo> apks) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_deletion)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteApks(apks))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteApks(List<AppInfo> apks) {
        // Only rows whose file was really deleted are removed; a file that fails to delete keeps
        // its row.
        for (AppInfo info : apks)
            if (new File(info.getPath()).delete())
                apkAdapter.removeAt(apkAdapter.getItems().indexOf(info));
    }

    private void showSelectedCount() {
        // The count comes from selectingAdapter, which onSelectionStarted has set.
        getSupportActionBar().setTitle(getString(R.string.selected_count, selectingAdapter.getSelectedItems().size()));
    }

    /**
     * Saves the chosen order and sorts the app lists again; lists still loading are sorted by
     * the loader.
     */
    private void onSortChosen(DialogInterface dialog, int which) {
        // Single-choice items do not close the dialog on their own, so the pick dismisses it here.
        dialog.dismiss();
        // which is the index into app_manager_sort_types; the sort dialog preselects it next time,
        // and 0 is used before any choice.
        saveInt("app_manager_sort", which);
        // Only the three app lists are sorted; the APK list keeps its order.
        for (AppAdapter adapter : new AppAdapter[]{userAdapter, systemAdapter, frozenAdapter})
            adapter.setItems(AppInfoLoader.sortApps(this, adapter.getItems()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_manager, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While selecting, the sort item is hidden and the action item shows; its title is Delete
        // on the APK page and Uninstall elsewhere.
        menu.findItem(R.id.action_sort).setVisible(selectingAdapter == null);
        menu.findItem(R.id.action_delete).setVisible(selectingAdapter != null)
                .setTitle(selectingAdapter == apkAdapter ? R.string.delete : R.string.uninstall);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.sort)
                    .setSingleChoiceItems(R.array.app_manager_sort_types, loadInt("app_manager_sort", 0), this::onSortChosen)
                    .show();
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            // The selection and its page are read before the selection ends, while
            // selectingAdapter still points at that page's adapter.
            List<AppInfo> selected = selectingAdapter.getSelectedItems();
            boolean apks = selectingAdapter == apkAdapter;
            selectingAdapter.endSelection();
            if (apks)
                confirmDelete(selected);
            else
                uninstall(selected);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and only closes the activity when nothing is selected.
        if (selectingAdapter != null)
            selectingAdapter.endSelection();
        else
            super.onBackPressed();
    }
}
