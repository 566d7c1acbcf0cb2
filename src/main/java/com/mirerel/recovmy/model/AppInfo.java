/*
 * Immutable value given in a list to AppInfoAdapter; HomeActivity fills it with a drawable
 * resource id, the app label and its own package name.
 */
package com.mirerel.recovmy.model;

/**
 * One app in the home screen's list: its icon (a drawable id), its name and its package.
 */
public class AppInfo {

    private final int icon;
    private final String name;
    private final String packageName;

    public AppInfo(int icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
