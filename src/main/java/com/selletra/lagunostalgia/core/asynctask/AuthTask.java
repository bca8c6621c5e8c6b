/*
 * Sends a prebuilt login request through ServerTask and reports status, success and message,
 * together with the user's id and name, through a PlaylistListener's result method.
 */
package com.selletra.lagunostalgia.core.asynctask;

import com.selletra.lagunostalgia.callback.PlaylistListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * Logs a user in ("user_login"): the listener gets the user's id and name.
 */
public class AuthTask extends ServerTask {

    private final PlaylistListener listener;

    public AuthTask(PlaylistListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // A null reply gives empty strings for id and name, and a missing key also gives
        // optString's empty string.
        listener.onPlaylistResult(status(json), success(json), message(json),
                json == null ? "" : json.optString("user_id"), json == null ? "" : json.optString("name"));
    }
}
