/*
 * SongByCategoryFragment hands one to SongLoadTask, using onStart for loading state and the result
 * to append a page.
 */
package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.Song;

public interface SongListListener {
    void onSongListResult(String status, String success, String message, ArrayList<Song> songs);

    void onStart();
}
