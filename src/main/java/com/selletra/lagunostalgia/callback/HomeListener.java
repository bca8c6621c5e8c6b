package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.BannerItem;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;

/**
 * Home screen callback: BannerItem, EqualizerEvent, Artist and Song lists arrive in one call.
 */
public interface HomeListener {
    void onHomeLoaded(String str, ArrayList<BannerItem> arrayList, ArrayList<EqualizerEvent> arrayList2, ArrayList<Artist> arrayList3, ArrayList<Song> arrayList4);

    void onStart();
}
