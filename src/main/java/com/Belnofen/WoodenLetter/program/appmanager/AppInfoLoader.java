/*
 * Loads the app manager's lists in the background and hands them to a RecyclerView's adapter. The
 * builder collects the activity, the list and a mode, and build() starts the work at once. The
 * constructor launches one thread: it scans storage for APK files in mode 3 and reads installed
 * packages otherwise. Installed lists are sorted by the saved sort choice, while scanned APKs keep
 * scan order. Each thread then posts to the UI thread to hide the progress bar, the second child
 * of the list's parent, and pass its list to the adapter.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.program.shell.CommandExecutor;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.github.promeg.pinyinhelper.Pinyin;
import com.song.woodbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppInfoLoader {
    private int mode;
    private BaseActivity activity;
    private RecyclerView list;
    private ArrayList<AppInfo> apps;

    private AppInfoLoader(AppInfoLoaderBuilder builder) {
        mode = builder.mode;
        activity = builder.activity;
        list = builder.recyclerView;
        apps = new ArrayList<>();
        // mode 3 scans storage for apk files, the others list installed packages
        if (mode == 3) {
            new ApkScanThread().start();
        } else {
            new InstalledAppsThread().start();
        }
    }

    /**
     * Reversed arguments give newest first: install times 100 and 200 put the 200 app before the
     * 100 one.
     */
    private static int compareInstallTime(AppInfo a1, AppInfo a2) {
        return Long.compare(a2.getInstallTime(), a1.getInstallTime());
    }
    /**
     * Returns null for a null PackageInfo, which lets buildArchiveInfo report a file that cannot
     * be parsed. Size comes from the installed copy's source file, looked up by package name. If
     * that package is not installed or the file is missing, size and its text stay unset.
     */
    static AppInfo buildAppInfo(Context context, PackageManager pm, PackageInfo pi) {
        if (pi == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        info.setIcon(pm.getApplicationIcon(pi.applicationInfo));
        info.setName(pi.applicationInfo.loadLabel(pm).toString());
        info.setVersion(pi.versionName);
        info.setPackageName(pi.packageName);
        try {
            File file = new File(pm.getApplicationInfo(pi.packageName, 0).sourceDir);
            if (file.exists()) {
                long length = file.length();
                info.setSizeText(Formatter.formatFileSize(context, length));
                info.setSize(length);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.setInstallTime(pi.firstInstallTime);
        return info;
    }

    public static AppInfo buildArchiveInfo(Context context, PackageManager pm, String path) {
        // The path is trimmed before parsing, so stray whitespace from shell output does not break
        // the lookup.
        return buildAppInfo(context, pm, pm.getPackageArchiveInfo(path.trim(), PackageManager.GET_ACTIVITIES));
    }

    static List<AppInfo> sortApps(BaseActivity activity, List<AppInfo> apps) {
        if (apps.size() == 0) {
            return apps;
        }
        Comparator<AppInfo> comparator;
        // The sort type comes from the saved app_manager_sort value, 0 by default: 0 sorts by
        // name, 1 by size, 2 by install time, and any other value leaves the list unsorted. The
        // list is sorted in place and the same list is returned.
        int type = BaseActivity.loadInt("app_manager_sort", 0);
        if (type == 0) {
            comparator = (a1, a2) -> compareName(a1, a2);
        } else if (type == 1) {
            comparator = (a1, a2) -> compareSize(a1, a2);
        } else if (type == 2) {
            comparator = (a1, a2) -> compareInstallTime(a1, a2);
        } else {
            return apps;
        }
        Collections.sort(apps, comparator);
        return apps;
    }

    /**
     * Smallest first; apps whose size was never set count as 0 and sort to the front.
     */
    private static int compareSize(AppInfo a1, AppInfo a2) {
        return Long.compare(a1.getSize(), a2.getSize());
    }

    /**
     * Only the first character is compared, converted to pinyin so Chinese names sort by
     * pronunciation. Two names with the same first character compare equal, and an empty name
     * stays empty and sorts before any non-empty one.
     */
    private static int compareName(AppInfo a1, AppInfo a2) {
        String n1 = a1.getName();
        if(n1.length() != 0) {
            n1 = Pinyin.toPinyin(a1.getName().charAt(0));
        }
        String n2 = a2.getName();
        if(n2.length() != 0) {
            n2 = Pinyin.toPinyin(a2.getName().charAt(0));
        }
        return n1.compareTo(n2);

    }

    /**
     * Mode is 0 unless setMode is called. The recycler view must be set before build(), since the
     * threads start immediately and read it.
     */
    static class AppInfoLoaderBuilder {
        private int mode;
        private RecyclerView recyclerView;
        private BaseActivity activity;

        public AppInfoLoaderBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        public AppInfoLoaderBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public AppInfoLoaderBuilder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public AppInfoLoader build() {
            return new AppInfoLoader(this);
        }
    }

    class InstalledAppsThread extends Thread {
        private PackageManager packageManager;

        private void updateUi() {
            ViewGroup parent = (ViewGroup) list.getParent();
            // Assumes the progress bar is the second child of the list's parent; any other layout
            // fails the cast.
            ProgressBar progressBar = (ProgressBar) parent.getChildAt(1);
            progressBar.setVisibility(View.GONE);
            ((AppAdapter) list.getAdapter()).setItems(apps);
        }

        @Override
        public void run() {
            packageManager = activity.getPackageManager();
            // 0: user apps, 1: system apps, 2: packages stored in the list's tag
            if (mode == 0) {
                for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                    // Apps without FLAG_SYSTEM count as user apps; mode 1 takes the rest.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        apps.add(buildAppInfo(activity, packageManager, packageInfo));
                    }
                }
            } else if (mode == 1) {
                for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        apps.add(buildAppInfo(activity, packageManager, packageInfo));
                    }
                }
            } else if (mode == 2) {
                // The tag must hold an ArrayList of package names before build() is called; names
                // that are no longer installed are skipped.
                ArrayList<String> packageNames = (ArrayList<String>) list.getTag(R.id.freeze_data);
                PackageInfo packageInfo;
                for (String packageName : packageNames) {
                    try {
                        packageInfo = packageManager.getPackageInfo(packageName, 0);
                        apps.add(buildAppInfo(activity, packageManager, packageInfo));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorting finishes on this thread before the UI thread reads apps.
            apps = (ArrayList<AppInfo>) sortApps(activity, apps);
            activity.runOnUiThread(() -> updateUi());
            System.gc();
            super.run();
        }
    }

    private class ApkScanThread extends Thread {
        private void showApks(List<AppInfo> apks) {
            ViewGroup parent = (ViewGroup) list.getParent();
            ProgressBar progressBar = (ProgressBar) parent.getChildAt(1);
            progressBar.setVisibility(View.GONE);
            ((DataAdapter) list.getAdapter()).setItems(apks);
        }

        @Override
        public void run() {
            // find lists every file ending in .apk under external storage, one path per output
            // line.
            String shell = String.format("find %s -name *.apk", FileHelper.externalDir + File.separatorChar);
            String[] paths = CommandExecutor.exec(shell, false).output.split("\n");
            PackageManager pm = activity.getPackageManager();
            List<AppInfo> apks = new ArrayList<>();
            AppInfo info;
            for (String path : paths) {
                info = buildArchiveInfo(activity, pm, path);
                // Files the package manager cannot parse give null and are dropped, so the list
                // holds only readable APKs.
                if (info != null) {
                    info.setPath(path);
                    apks.add(info);
                }
            }
            activity.runOnUiThread(() -> showApks(apks));
            super.run();
        }
    }

}
