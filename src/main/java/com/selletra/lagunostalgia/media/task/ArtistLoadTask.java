/*
 * Runs one song-server request and passes the artists to an ArtistsListener. onStart fires first,
 * then the status, success flag, message and artist list are read from the reply by ServerTask's
 * readers.
 */
package com.selletra.lagunostalgia.media.task;

import com.selletra.lagunostalgia.callback.ArtistsListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * A page of artists ("artist_list", "search_artists").
 */
public class ArtistLoadTask extends ServerTask {

    private final ArtistsListener listener;

    public ArtistLoadTask(ArtistsListener listener, String request) {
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
        listener.onArtistsLoaded(status(json), success(json), message(json), artists(json));
    }
}
