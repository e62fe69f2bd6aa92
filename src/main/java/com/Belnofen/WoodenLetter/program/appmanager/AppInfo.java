/*
 * Holds one app's or APK's display and sort data in plain mutable fields with no validation.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String name;
    private Drawable icon;
    /**
     * Display text for the size. It is set together with size only when the APK file exists;
     * otherwise it stays null and size stays 0.
     */
    private String sizeText;
    private String packageName;
    private String version;
    /**
     * First-install time, used when sorting newest first.
     */
    private long installTime;
    private long size;
    /**
     * Set only for APK files found on storage; installed apps leave it null.
     */
    private String path;

    public String getVersion() {
        return version;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getPath() {
        return path;
    }
}
