/*
 * Artist list callback: three strings arrive with the loaded Artist list, plus an onStart hook.
 */
package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;

public interface ArtistsListener {
    void onArtistsLoaded(String status, String success, String message, ArrayList<Artist> artists);

    void onStart();
}
