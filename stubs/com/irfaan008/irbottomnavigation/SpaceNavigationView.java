package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for irbottomnavigation's SpaceNavigationView, which no registry serves. Written from
 * DashboardFragment and HomeFragment: a row of tab buttons with a centre button in the middle.
 * initWithSaveInstanceState starts the row, addSpaceItem adds a tab, changeCurrentItem selects a
 * tab as a tap on it does. The selected tab's name shows in colour on a light background.
 */
public class SpaceNavigationView extends LinearLayout {
    private static final int SELECTED_TEXT = 0xFF00695C;
    private static final int SELECTED_BACKGROUND = 0xFFE0F2F1;
    private static final int NORMAL_TEXT = 0xFF757575;
    private final List<SpaceItem> items = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private int selected;
    private SpaceOnClickListener listener;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
    }

    /**
     * Starts the row with no tabs; the first tab added is the selected one. No state is restored.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        items.clear();
        selected = 0;
        rebuild();
    }

    /**
     * Adds a tab at the end; half of the tabs stand left of the centre button.
     */
    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at index as a tap on it does, telling the listener.
     */
    public void changeCurrentItem(int index) {
        onTabTapped(index);
    }

    private void onTabTapped(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (index == selected) {
            if (listener != null) {
                listener.onItemReselected(index, items.get(index).name);
            }
            return;
        }
        selected = index;
        showSelection();
        if (listener != null) {
            listener.onItemClick(index, items.get(index).name);
        }
    }

    private void rebuild() {
        removeAllViews();
        tabs.clear();
        int centre = (items.size() + 1) / 2;
        for (int i = 0; i <= items.size(); i++) {
            if (i == centre) {
                Button centreButton = new Button(getContext());
                // The centre button here is a plain button with fixed text, whereas the library
                // draws a round centre button with an icon.
                centreButton.setText("Music");
                centreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCentreButtonClick();
                        }
                    }
                });
                addView(centreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            if (i < items.size()) {
                final int index = i;
                TextView tab = new TextView(getContext());
                tab.setText(items.get(i).name);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, 8, 0, 8);
                tab.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).icon, 0, 0);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTabTapped(index);
                    }
                });
                tabs.add(tab);
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        showSelection();
    }

    private void showSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selected ? SELECTED_TEXT : NORMAL_TEXT);
            tabs.get(i).setBackgroundColor(i == selected ? SELECTED_BACKGROUND : 0);
        }
    }
}
