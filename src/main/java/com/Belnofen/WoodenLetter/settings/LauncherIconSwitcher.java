/*
 * Chooses which one of several app components, named by suffixes in iconNames, is enabled through
 * PackageManager, and remembers the choice as "icon" in the private "data" preferences. setIcon
 * disables the component for the previously stored choice and enables the one for the new choice.
 * It then asks every installed home-screen app's background process to stop, and saves the new
 * value only after switching.
 */
package com.Belnofen.WoodenLetter.settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ValueMap;

import java.util.List;
import java.util.Objects;

import static com.Belnofen.WoodenLetter.util.AppUtil.getApp;

public class LauncherIconSwitcher {

    /**
     * Maps an icon choice to the class suffix appended to the package name; choice 7 points at
     * .LetterActivity.
     */
    public static final ValueMap<Integer, String> iconNames = createIconMap();
    public static int getIcon() {
        SharedPreferences sharedPrefs = AppUtil.getApp().getSharedPreferences("data", Context.MODE_PRIVATE);

        // -1 means no choice has been saved yet.
        return sharedPrefs.getInt("icon", -1);
    }
    public static void setIcon(Activity activity, int val) {
        // The old component comes from the value stored before this call. That is why the
        // preference is written only after switching: writing it first would make the old and new
        // names match.
        switchComponent(activity, iconNames.getString(getIcon()), iconNames.get(val));
        SharedPreferences sharedPrefs =AppUtil.getApp().getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("icon", val).apply();
    }

    private static void switchComponent(Activity activity,String fromName, String toName) {
        PackageManager pm = activity.getPackageManager();
        ComponentName componentNewAlias = new ComponentName(getApp(),  getApp().getPackageName() + toName);
        ComponentName componentDefaultAlias = new ComponentName(getApp(), getApp().getPackageName() + fromName);
        // The old component is disabled before the new one is enabled. DONT_KILL_APP keeps this
        // app's process alive through both changes.
        pm.setComponentEnabledSetting(componentDefaultAlias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(componentNewAlias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Resolves every activity that answers the home intent, that is, the installed launchers.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> launchers =null;
        launchers = pm.queryIntentActivities(startMain, 0);
        //结束所有桌面应用的后台进程
        int size = launchers.size();
        for (int i=0;i<size;i++){
            ResolveInfo ri = launchers.get(i);
            if (ri.activityInfo!=null){
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, and it
                // only affects processes in the background.
                Objects.requireNonNull((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(ri.activityInfo.packageName);
            }
        }
    }

    private static ValueMap<Integer, String> createIconMap() {
        ValueMap<Integer, String> map = new ValueMap<>();
        map.put(7,".LetterActivity");
        map.put(6,".LauncherIconV6");
        map.put(5,".LauncherIconV5");
        map.put(2,".LauncherIconV2");
        map.put(1,".LauncherIconV1");
        return map;
    }


}
