/*
 * Passes a prebuilt report or suggestion request to ServerTask and relays its steps: onStart
 * before the request, then the status, success and message read from the reply.
 */
package com.selletra.lagunostalgia.common.asynctask;

import com.selletra.lagunostalgia.callback.StatusListener;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * Sends a song report or a song suggestion ("song_report", "song_suggest").
 */
public class SongReportTask extends ServerTask {

    private final StatusListener listener;

    public SongReportTask(StatusListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The three values come from ServerTask's readers of the reply; nothing else in it is
        // used.
        listener.onStatusResult(status(json), success(json), message(json));
    }
}
