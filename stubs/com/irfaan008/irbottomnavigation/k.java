package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for irbottomnavigation's tab item (no registry serves the library), under the name its
 * callers use: a tab's name and icon (a drawable resource).
 */
public class k {
    final String name;
    final int icon;

    public k(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
