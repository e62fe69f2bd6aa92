/*
 * Stores the application context in a static field when the process starts, then hands the same
 * context to AppInitializer.
 */
package com.Belnofen.WoodenLetter;

import android.app.Application;
import android.content.Context;

public class WoodApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppInitializer.getInstance().init(getApplicationContext());
    }

}
