package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.song.woodbox.R;

/**
 * Colours of the current theme, read from its attributes, and small colour helpers.
 */
public class ColorUtils {

    private static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;
    }

    /**
     * The theme colour, the theme's colorPrimary.
     */
    public static int getThemeColor(Context context) {
        return getAttrColor(context, R.attr.colorPrimary);
    }

    public static int getAccentColor(Context context) {
        return getAttrColor(context, R.attr.colorAccent);
    }

    public static int getSecondaryColor(Context context) {
        return getAttrColor(context, R.attr.colorSecondary);
    }

    /**
     * The light window background, behind the grey copy icon.
     */
    public static int getCopyTint(Context context) {
        return getAttrColor(context, android.R.attr.colorBackground);
    }

    /**
     * Accepts #RRGGBB and #AARRGGBB.
     */
    public static int parseColor(String hex) {
        return Color.parseColor(hex);
    }

    /**
     * True when the colour's perceived brightness is past the middle, so dark text reads on it.
     */
    public static boolean isLightColor(int color) {
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 127.5;
    }

    /**
     * The colour with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }
}
