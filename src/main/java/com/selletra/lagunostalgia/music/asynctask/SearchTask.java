/*
 * Runs one search request and passes all three result kinds to a MixedListener in one call. Unlike
 * the list tasks, it reports a single result value instead of status, success and message, along
 * with songs, artists and albums read from the reply.
 */
package com.selletra.lagunostalgia.music.asynctask;

import com.selletra.lagunostalgia.callback.MixedListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * The songs, artists and albums matching a search text ("song_search").
 */
public class SearchTask extends ServerTask {

    private final MixedListener listener;

    public SearchTask(MixedListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The songs are read from the reply's "songs" key, and artists and albums come from their
        // own readers.
        listener.onMixedResult(result(json), songs(json, "songs"), artists(json), albums(json));
    }
}
