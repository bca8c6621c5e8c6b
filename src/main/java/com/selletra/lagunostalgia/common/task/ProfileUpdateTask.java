/*
 * Sends a prebuilt profile-update request through ServerTask and hands the reply's status, success
 * and message to the listener. Nothing is stored, so OnlineConfig.currentUser is left as it was.
 */
package com.selletra.lagunostalgia.common.task;

import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * Saves the edited profile on the server ("user_profile_update").
 */
public class ProfileUpdateTask extends ServerTask {

    private final StatusListener listener;

    public ProfileUpdateTask(StatusListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        listener.onStatusResult(status(json), success(json), message(json));
    }
}
