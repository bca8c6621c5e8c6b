package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for irbottomnavigation's tab item (no registry serves the library): a tab's
 * name and icon (a drawable resource).
 */
public class SpaceItem {
    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
