package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class AdaptiveIconHelper {

    /**
     * The app's icon of any kind, adaptive ones too, drawn at its own size; null for a package
     * that is not installed.
     */
    public static Bitmap getBitmap(PackageManager pm, String pkgName) {
        Drawable icon;
        try {
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
