/*
 * Measures the screen and adjusts window chrome. getScreenHeight picks between the display-metrics
 * height and the physical height depending on isLongScreen, and getContentHeight subtracts the
 * status bar from that unless the view is full screen. The long-screen flag and the physical size
 * per orientation are computed once and kept in static fields for the life of the process.
 */
package com.Belnofen.WoodenLetter.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * Set on the first isLongScreen call, before measuring, so later calls return the cached
     * longScreen.
     */
    private static volatile boolean initialized;
    private static volatile boolean longScreen;

    /**
     * Physical size per orientation: index 0 for portrait, 1 for any other; filled lazily by
     * getRealScreenHeight.
     */
    private static volatile Point[] cachedRealSizes = new Point[2];

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28 px.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getContentHeight(Context context, boolean fullScreen) {
        if (fullScreen) {
            return getScreenHeight(context);
        } else {
            return getScreenHeight(context) - getStatusBarHeight(context);
        }
    }

    /**
     * From Lollipop, the layout flags let content run under the status bar and its colour is made
     * transparent; KitKat only gets the translucent-status flag; older versions are left
     * untouched.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void makeStatusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
    }

    /**
     * Long means the longer side of the real size is at least 1.97 times the shorter: 1080x2160
     * gives 2.0 and is long, 1080x1920 gives about 1.78 and is not. Below Lollipop, or with no
     * window manager, the cached answer is false.
     */
    public static boolean isLongScreen() {
        if (initialized) {
            return longScreen;
        }
        initialized = true;
        longScreen = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager wManager = (WindowManager) AppUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wManager != null) {
            Display display = wManager.getDefaultDisplay();

            Point screenSize = new Point();
            display.getRealSize(screenSize);

            float ratio;
            if (screenSize.x < screenSize.y) {
                ratio = (float) screenSize.y / screenSize.x;
            } else {
                ratio = (float) screenSize.x / screenSize.y;
            }
            if (ratio >= 1.97f) {
                longScreen = true;
            }
        }
        return longScreen;
    }

    /**
     * Reads the platform status_bar_height dimen; 0 when that resource isn't found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Long screens use the real physical height, others the display-metrics height.
     */
    public static int getScreenHeight(Context context) {
        if (!isLongScreen())
            return getDisplayHeight(context);
        else
            return getRealScreenHeight(context);
    }

    /**
     * Before API 17 getRealSize isn't available, so the display height is used; a null context
     * falls back to AppUtil's context for the lookups.
     */
    public static int getRealScreenHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getDisplayHeight(context);
        }
        Resources resources = context != null ? context.getResources() : AppUtil.getContext().getResources();
        int index = 1;
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            index = 0;
        }
        if (cachedRealSizes[index] == null) {
            WindowManager windowManager = (WindowManager) (context != null ? context.getSystemService(Context.WINDOW_SERVICE) : AppUtil.getContext().getSystemService(Context.WINDOW_SERVICE));
            // Nothing is cached here, and the display height is returned, which is 0 for a null
            // context.
            if (windowManager == null) {
                return getDisplayHeight(context);
            }
            Display display = windowManager.getDefaultDisplay();

            Point realSize = new Point();
            display.getRealSize(realSize);

            cachedRealSizes[index] = realSize;
        }
        return cachedRealSizes[index].y;
    }

    /**
     * 0 for a null context.
     */
    public static int getDisplayHeight(Context context) {
        return context != null ? context.getResources().getDisplayMetrics().heightPixels : 0;
    }
}
