/*
 * Callback carrying one result string with banner, EqualizerEvent, artist and trending-song lists
 * at once, plus an onStart hook.
 */
package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.BannerItem;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;

public interface HomeListener {
    void onHomeLoaded(String result, ArrayList<BannerItem> banners, ArrayList<EqualizerEvent> albums, ArrayList<Artist> artists, ArrayList<Song> trendingSongs);

    void onStart();
}
