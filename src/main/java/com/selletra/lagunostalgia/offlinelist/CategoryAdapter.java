/*
 * All grid, loading-row and filter behaviour comes from ServerItemAdapter; this class only fixes
 * the item type to Category.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;

import com.selletra.lagunostalgia.music.model.Category;

import java.util.ArrayList;

/**
 * The category grid: a cell per category, then a loading row while more pages may come.
 */
public class CategoryAdapter extends ServerItemAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }
}
