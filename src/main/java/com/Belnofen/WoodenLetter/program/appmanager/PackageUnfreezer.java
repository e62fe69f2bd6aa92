/*
 * Unfreezes a package by running pm unblock and then pm enable through a root shell.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import com.litesuits.common.utils.ShellUtil;

public class PackageUnfreezer {
    public static void unfreezePackage(AppInfo info) {
        ShellUtil.execCommand("pm unblock " + info.getPackageName(), true);
        ShellUtil.execCommand("pm enable " + info.getPackageName(), true);
    }
}
