package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Category;

/**
 * Category callback: three strings arrive with a Category list.
 */
public interface AlbumsListener {
    void onAlbumsLoaded(String status, String success, String message, ArrayList<Category> categories);

    void onStart();
}
