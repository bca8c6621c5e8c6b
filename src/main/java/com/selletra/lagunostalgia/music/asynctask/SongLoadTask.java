/*
 * Runs one song-server request and passes the songs to a SongListListener. The same task serves
 * every kind of song list, because the request string alone decides which one the server returns.
 * The songs are read from the reply's "songs" key.
 */
package com.selletra.lagunostalgia.music.asynctask;

import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * A page of songs: latest, all songs, or those of a category, artist, album, banner, server
 * playlist or search (OnlineHelper.getAPIRequest, see stubs/server/README.md).
 */
public class SongLoadTask extends ServerTask {

    private final SongListListener listener;

    public SongLoadTask(SongListListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs before the request, which gives the listener a point to show its loading state.
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onSongListResult(status(json), success(json), message(json), songs(json, "songs"));
    }
}
