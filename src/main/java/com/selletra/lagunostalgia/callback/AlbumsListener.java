package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Category;

/**
 * Album callback: three strings arrive with a Category list.
 */
public interface AlbumsListener {
    void onAlbumsLoaded(String str, String str2, String str3, ArrayList<Category> arrayList);

    void onStart();
}
