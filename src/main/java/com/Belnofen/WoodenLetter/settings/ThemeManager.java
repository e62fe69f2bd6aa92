/*
 * Resolves the theme name saved under "theme" in the default shared preferences, falling back to
 * "default", into a style resource and applies it to an activity. One eagerly created instance
 * holds two maps with the same five names, one of plain styles and one of AppCompat variants.
 * Every lookup rereads the preference, so a changed setting takes effect at the next apply.
 */
package com.Belnofen.WoodenLetter.settings;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.song.woodbox.R;

import java.util.HashMap;

import static com.Belnofen.WoodenLetter.util.AppUtil.getApp;

public class ThemeManager {
    private static final ThemeManager instance = new ThemeManager();

    private HashMap<String, Integer> themeStyles = new HashMap<>();

    /**
     * Same keys as themeStyles, mapped to the AppCompat variant of each style.
     */
    private HashMap<String, Integer> appCompatThemeStyles;

    private ThemeManager() {




        themeStyles.put("default", R.style.DefaultTheme);
        themeStyles.put("jz", R.style.jz_Theme);
        themeStyles.put("hy", R.style.hy_Theme);
        themeStyles.put("sx", R.style.sx_Theme);
        themeStyles.put("sy", R.style.sy_Theme);

        appCompatThemeStyles = new HashMap<>();
        appCompatThemeStyles.put("default", R.style.appcompat_DefaultTheme);
        appCompatThemeStyles.put("jz", R.style.appcompat_jz_Theme);
        appCompatThemeStyles.put("hy", R.style.appcompat_hy_Theme);
        appCompatThemeStyles.put("sx", R.style.appcompat_sx_Theme);
        appCompatThemeStyles.put("sy", R.style.appcompat_sy_Theme);
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    private int getAppCompatThemeId() {
        String themeName = PreferenceManager.getDefaultSharedPreferences(getApp()).getString("theme", "default");
        return appCompatThemeStyles.get(themeName);
    }

    /**
     * Activity.setTheme only affects views inflated afterwards, so call this before
     * setContentView.
     */
    public void applyTheme(Activity activity) {
        activity.setTheme(getThemeId());
    }

    public int getThemeId() {
        String themeName = PreferenceManager.getDefaultSharedPreferences(getApp()).getString("theme", "default");
        return themeStyles.get(themeName);
    }

    /**
     * Same as applyTheme, but picks the AppCompat style for the same stored name.
     */
    public void applyAppCompatTheme(Activity activity) {
        activity.setTheme(getAppCompatThemeId());
    }
}
