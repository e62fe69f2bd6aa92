// Stand-in for LiteCommon's (litesuits android-common) utils.PackageUtil, which no registry serves
// (the library's own spelling isInsatalled is kept).
package com.litesuits.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /** True when a package of that name is installed. */
    public static boolean isInsatalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
