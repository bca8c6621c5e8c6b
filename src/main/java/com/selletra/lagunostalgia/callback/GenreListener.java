package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.PlaylistItem;

/**
 * Server playlist callback: three strings arrive with a PlaylistItem list.
 */
public interface GenreListener {
    void onGenreLoaded(String status, String success, String message, ArrayList<PlaylistItem> playlists);

    void onStart();
}
