/*
 * Callback delivering one result string with song, artist and EqualizerEvent lists together, plus
 * an onStart hook.
 */
package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;

public interface MixedListener {
    void onMixedResult(String result, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<EqualizerEvent> albums);

    void onStart();
}
