package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Song;

/**
 * In SongByCategoryFragment, "1" first means success; a second string of "-1" means unauthorized.
 */
public interface SongListListener {
    void onSongListResult(String str, String str2, String str3, ArrayList<Song> arrayList);

    void onStart();
}
