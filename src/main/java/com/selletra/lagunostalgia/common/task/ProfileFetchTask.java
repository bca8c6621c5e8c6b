/*
 * Sends a prebuilt profile request through ServerTask. On a reply whose success is "1", it builds
 * a new UserAccount from the reply's id, name, email and phone, then reports status, success and
 * message to the listener.
 */
package com.selletra.lagunostalgia.common.task;

import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * Reads the logged-in user's profile ("user_profile") into OnlineConfig.currentUser.
 */
public class ProfileFetchTask extends ServerTask {

    private final StatusListener listener;

    public ProfileFetchTask(StatusListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The logged-in user is replaced by the profile the server keeps.
        if (success(json).equals("1")) {
            OnlineConfig.currentUser = new UserAccount(json.optString("user_id"), json.optString("name"),
                    json.optString("email"), json.optString("phone"));
        }
        // The listener is called after the user is replaced, so it sees the new profile; on any
        // other success value the previous user stays.
        listener.onStatusResult(status(json), success(json), message(json));
    }
}
