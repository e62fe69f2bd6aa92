/*
 * Returns an app's icon as a Bitmap, delegating to AdaptiveIconHelper on API 26 and later. On
 * earlier versions any failure, including an icon that is not a bitmap, yields null.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

public class IconLoader {
    public static Bitmap loadIcon(PackageManager pm, String pkgName) {
        if (Build.VERSION.SDK_INT >= 26) {
            return AdaptiveIconHelper.getBitmap(pm, pkgName);
        }
        try {
            return ((BitmapDrawable) pm.getApplicationIcon(pkgName)).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
