/*
 * Requests one page of playlists from the server and reports to a GenreListener: onStart before
 * the request, then onGenreLoaded with the status, success flag, message and playlist list that
 * ServerTask's helpers read from the JSON reply.
 */
package com.selletra.lagunostalgia.remote.task;

import com.selletra.lagunostalgia.callback.GenreListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * A page of the server's playlists ("playlist").
 */
public class PlaylistFetchTask extends ServerTask {

    private final GenreListener listener;

    public PlaylistFetchTask(GenreListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onGenreLoaded(status(json), success(json), message(json), playlists(json));
    }
}
