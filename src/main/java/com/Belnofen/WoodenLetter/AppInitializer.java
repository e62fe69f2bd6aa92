package com.Belnofen.WoodenLetter;

import android.content.Context;
import android.preference.PreferenceManager;

import com.song.woodbox.R;

/**
 * Work done once when the process starts, after WoodApplication has kept the context.
 */
public class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    /**
     * Stores the defaults of the settings screen, so that the theme and language readers find the
     * values it shows before anything has been chosen.
     */
    public void init(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
    }
}
