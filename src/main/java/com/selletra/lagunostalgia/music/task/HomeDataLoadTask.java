/*
 * Turns the home reply into the lists the home screen needs and hands them to a HomeListener in
 * one call. Banners are built here because each carries its own nested song array, which is read
 * with the same songs reader under "songs". Albums, artists and the "trending" songs come from
 * ServerTask's shared readers.
 */
package com.selletra.lagunostalgia.music.task;

import com.selletra.lagunostalgia.callback.HomeListener;
import com.selletra.lagunostalgia.music.model.BannerItem;
import com.selletra.lagunostalgia.online.onlineutils.ServerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home screen's data ("home"): banners with their songs, albums, artists and trending songs.
 */
public class HomeDataLoadTask extends ServerTask {

    private final HomeListener listener;

    public HomeDataLoadTask(HomeListener listener, String request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        ArrayList<BannerItem> banners = new ArrayList<>();
        // A null reply, or one without a "banners" array, leaves the list empty, because the loop
        // condition checks array before every pass.
        JSONArray array = json == null ? null : json.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject b = array.optJSONObject(i);
            banners.add(new BannerItem(b.optString("id"), b.optString("name"), b.optString("image"),
                    b.optString("description"), songs(b, "songs")));
        }
        // The result value is read once for the whole reply; there is no separate status or
        // message.
        listener.onHomeLoaded(result(json), banners, albums(json), artists(json), songs(json, "trending"));
    }
}
