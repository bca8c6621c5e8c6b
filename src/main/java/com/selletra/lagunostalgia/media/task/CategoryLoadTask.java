/*
 * Runs one song-server request for categories. The categories go to an AlbumsListener through
 * onAlbumsLoaded, so that callback receives categories and not albums. onStart fires first, then
 * the status, success flag, message and list arrive.
 */
package com.selletra.lagunostalgia.media.task;

import com.selletra.lagunostalgia.callback.AlbumsListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * A page of categories ("cat_list").
 */
public class CategoryLoadTask extends ServerTask {

    private final AlbumsListener listener;

    public CategoryLoadTask(AlbumsListener listener, String request) {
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
        listener.onAlbumsLoaded(status(json), success(json), message(json), categories(json));
    }
}
