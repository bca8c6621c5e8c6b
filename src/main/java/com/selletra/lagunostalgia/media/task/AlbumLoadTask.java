/*
 * Runs one song-server request and passes the albums to a SongsListener. onStart fires before the
 * request. When the reply arrives, ServerTask's readers take the status, success flag, message and
 * album list from the same JSON object.
 */
package com.selletra.lagunostalgia.media.task;

import com.selletra.lagunostalgia.callback.SongsListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * A page of albums, all or an artist's ("album_list", "search_albums").
 */
public class AlbumLoadTask extends ServerTask {

    private final SongsListener listener;

    public AlbumLoadTask(SongsListener listener, String request) {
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
        listener.onSongsLoaded(status(json), success(json), message(json), albums(json));
    }
}
