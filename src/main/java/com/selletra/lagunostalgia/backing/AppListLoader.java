/*
 * Builds a paged query URL from the configured server address, reads the whole HTTP body into
 * memory and parses it as a JSON array of app objects. A failure of any kind is caught and leaves
 * the list as built so far.
 */
package com.selletra.lagunostalgia.backing;

import android.content.Context;
import android.net.Uri;

import com.selletra.lagunostalgia.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the recommended apps from the song server (GET <server_url>apps). It blocks, so it runs
 * off the main thread; a server that cannot be reached gives an empty list.
 */
public class AppListLoader {

    private final String serverUrl;

    public AppListLoader(Context context) {
        serverUrl = context.getString(R.string.server_url);
    }

    /** The apps whose name contains query, count of them from the start-th. */
    public ArrayList<RecommendedApp> loadApps(String query, int start, int count) {
        ArrayList<RecommendedApp> apps = new ArrayList<>();
        try {
            // The server URL is prefixed directly, so it must end where "apps" follows. For
            // example, query "lagu dua", start 20 and count 10 add
            // apps?query=lagu%20dua&start=20&count=10.
            String url = serverUrl + "apps?query=" + Uri.encode(query) + "&start=" + start + "&count=" + count;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reading continues until read returns no more bytes; the body is then decoded as
                // UTF-8 in one piece.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(answer.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                // optString gives an empty string for a missing field, so no field is null. A
                // non-object element throws, keeping the apps before it.
                apps.add(new RecommendedApp(app.optString("name"), app.optString("package"),
                        app.optString("icon"), app.optString("description")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }
}
