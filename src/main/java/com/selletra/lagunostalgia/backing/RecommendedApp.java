/*
 * An immutable holder for one recommended app. AppListLoader fills it with optString, so its
 * fields are empty strings rather than null when a key is missing.
 */
package com.selletra.lagunostalgia.backing;

/**
 * One app of the song server's recommended list (GET apps), as MoreSongLyrics shows it.
 */
public class RecommendedApp {

    private final String name, packageName, icon, description;

    public RecommendedApp(String name, String packageName, String icon, String description) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
