package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;

/**
 * Mixed search callback: Song, Artist and EqualizerEvent lists arrive in one call.
 */
public interface MixedListener {
    void onMixedResult(String str, ArrayList<Song> arrayList, ArrayList<Artist> arrayList2, ArrayList<EqualizerEvent> arrayList3);

    void onStart();
}
