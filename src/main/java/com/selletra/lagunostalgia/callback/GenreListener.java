package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.PlaylistItem;

/**
 * Genre callback: three strings arrive with a PlaylistItem list.
 */
public interface GenreListener {
    void onGenreLoaded(String str, String str2, String str3, ArrayList<PlaylistItem> arrayList);

    void onStart();
}
