/*
 * Builds the app-details request itself from a fresh OnlineHelper, with page 0 and every other
 * field empty, and sends it through ServerTask. On success "1" it copies the reply's switches and
 * ad numbers into OnlineConfig before calling the listener, so the listener sees the new settings.
 */
package com.selletra.lagunostalgia.core.asynctask;

import android.content.Context;

import com.selletra.lagunostalgia.callback.ResultListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONObject;

/**
 * Asks the song server whether it serves this app ("app_details"): "-1" second when it does not.
 * An authorised app gets the server's settings into OnlineConfig (login, downloads, queue, native
 * ad rows).
 */
public class LoginTask extends ServerTask {

    private final ResultListener listener;

    public LoginTask(Context context, ResultListener listener) {
        super(new OnlineHelper(context).getAPIRequest("app_details", 0, "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", null));
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (success(json).equals("1")) {
            // Each switch is on only for the string "1"; a missing key gives an empty string,
            // which turns that feature off.
            OnlineConfig.isLoginOn = json.optString("login_on").equals("1");
            OnlineConfig.isDownloadEnabled = json.optString("download_on").equals("1");
            OnlineConfig.isQueueEnabled = json.optString("queue_on").equals("1");
            // A missing or non-numeric value keeps the current setting, which is passed as the
            // fallback.
            OnlineConfig.adInterval = json.optInt("ad_interval", OnlineConfig.adInterval);
            OnlineConfig.adOffset = json.optInt("ad_offset", OnlineConfig.adOffset);
        }
        listener.onResult(status(json), success(json), message(json));
    }
}
