package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;

/**
 * Artist list callback: three strings arrive together with the artists.
 */
public interface ArtistsListener {
    void onArtistsLoaded(String str, String str2, String str3, ArrayList<Artist> arrayList);

    void onStart();
}
