/*
 * Runs one request to the song server off the main thread and turns its JSON answer into model
 * lists. doInBackground splits the request at its first '?', POSTs the part after it as a form
 * body to the part before it, and returns the parsed object. Subclasses read that object in
 * onPostExecute through the static helpers. The helpers all accept null and then give "0", an
 * empty string or an empty list, so a failed call needs no separate path.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import android.os.AsyncTask;

import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.Category;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.PlaylistItem;
import com.selletra.lagunostalgia.music.model.Song;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Base of the song-server tasks: POSTs the fields of a request made by
 * OnlineHelper.getAPIRequest ("<server_url>api?<fields>") and hands the JSON answer to
 * onPostExecute, or null when the server could not be reached or did not answer JSON. The
 * listeners then get "1" first only for an answer, and the answer's "success" second ("-1": the
 * app is not authorised).
 */
public abstract class ServerTask extends AsyncTask<String, String, JSONObject> {

    /**
     * The full request as the caller built it; without a '?', substring throws and the task yields
     * null.
     */
    private final String request;

    protected ServerTask(String request) {
        this.request = request;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // For "…api?a=1&b=2" the URL is everything before the '?', and "a=1&b=2" is sent as
            // the body exactly as given, with no further encoding.
            int query = request.indexOf('?');
            HttpURLConnection connection = (HttpURLConnection) new URL(request.substring(0, query)).openConnection();
            // Ten seconds to connect and twenty per read, so a silent server ends in the catch as
            // null instead of holding the task.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // With setDoOutput(true), opening the output stream makes the request a POST; closing
            // the stream here sends the body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.substring(query + 1).getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, which also ends as null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the answer in chunks of up to 8192 bytes until read returns -1 at the
                // end.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            }
            // A body that is not a JSON object, such as an HTML error page or a bare array, throws
            // here and yields null too.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tells only whether an answer arrived, not whether the server did the work.
     */
    protected static String status(JSONObject json) {
        return json == null ? "0" : "1";
    }

    protected static String success(JSONObject json) {
        // A missing "success" field counts as "0", the same as no answer at all.
        return json == null ? "0" : json.optString("success", "0");
    }

    protected static String message(JSONObject json) {
        return json == null ? "" : json.optString("message");
    }

    /**
     * "1" only when the server answered and did the work; else why not.
     */
    protected static String result(JSONObject json) {
        return json == null ? "0" : success(json);
    }

    private static JSONArray array(JSONObject json, String key) {
        // A null answer, a missing key or a key not holding an array all give an empty array, so
        // the parsers below loop zero times.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    protected static ArrayList<Song> songs(JSONObject json, String key) {
        ArrayList<Song> list = new ArrayList<>();
        JSONArray array = array(json, key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.optJSONObject(i);
            // Absent text fields become empty strings, while absent views, downloads and rating
            // become "0".
            list.add(new Song(s.optString("id"), s.optString("title"), s.optString("artist"),
                    s.optString("category"), s.optString("image"), s.optString("audio"),
                    s.optString("duration"), s.optString("views", "0"), s.optString("downloads", "0"),
                    s.optString("rating", "0")));
        }
        return list;
    }

    protected static ArrayList<Category> categories(JSONObject json) {
        ArrayList<Category> list = new ArrayList<>();
        JSONArray array = array(json, "categories");
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            list.add(new Category(c.optString("id"), c.optString("name"), c.optString("image")));
        }
        return list;
    }

    protected static ArrayList<Artist> artists(JSONObject json) {
        ArrayList<Artist> list = new ArrayList<>();
        JSONArray array = array(json, "artists");
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            list.add(new Artist(a.optString("id"), a.optString("name"), a.optString("image")));
        }
        return list;
    }

    protected static ArrayList<EqualizerEvent> albums(JSONObject json) {
        ArrayList<EqualizerEvent> list = new ArrayList<>();
        JSONArray array = array(json, "albums");
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            list.add(new EqualizerEvent(a.optString("id"), a.optString("name"), a.optString("image"),
                    a.optString("artist")));
        }
        return list;
    }

    protected static ArrayList<PlaylistItem> playlists(JSONObject json) {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        JSONArray array = array(json, "playlists");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            list.add(new PlaylistItem(p.optString("id"), p.optString("name"), p.optString("image")));
        }
        return list;
    }
}
