package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for irbottomnavigation's click listener (no registry serves the library), under the
 * names its callers use: a(index, name) when a tab is selected, b() when the centre button is
 * tapped, c(index, name) when the selected tab is tapped again.
 */
public interface l {
    void a(int itemIndex, String itemName);

    void b();

    void c(int itemIndex, String itemName);
}
