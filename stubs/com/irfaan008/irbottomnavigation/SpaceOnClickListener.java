package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for irbottomnavigation's click listener (no registry serves the library):
 * onItemClick when a tab is selected, onCentreButtonClick when the centre button is tapped,
 * onItemReselected when the selected tab is tapped again.
 */
public interface SpaceOnClickListener {
    void onItemClick(int itemIndex, String itemName);

    void onCentreButtonClick();

    void onItemReselected(int itemIndex, String itemName);
}
