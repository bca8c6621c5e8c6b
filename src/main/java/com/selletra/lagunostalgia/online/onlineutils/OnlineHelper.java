package com.selletra.lagunostalgia.online.onlineutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;

import java.io.File;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * What the online screens share: song-server requests, the network check, the song actions of
 * the menus, dialogs and window looks, and the ads between a tap and what it opens.
 */
public class OnlineHelper {

    private Context context;
    private ErrorListener listener;

    public OnlineHelper(Context context) {
        this.context = context;
    }

    public OnlineHelper(Context context, ErrorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A song-server request, "<server_url>api?<fields>", that the tasks POST. Empty values are
     * left out; the app's package is always sent, for the server's authorisation. Positions 8 and
     * 9 are filled by no caller. See stubs/server/README.md for the methods and their answers.
     */
    public String getAPIRequest(String method, int page, String categoryId, String songId, String searchText,
                                String artistId, String albumId, String playlistId, String bannerId,
                                String unused8, String unused9, String email, String password, String name,
                                String phone, String userId, String report, File file) {
        StringBuilder request = new StringBuilder(context.getString(R.string.server_url)).append("api?");
        String[] keys = {"method", "page", "package", "cat_id", "song_id", "search_text", "artist_id", "album_id",
                "playlist_id", "banner_id", "email", "password", "name", "phone", "user_id", "report"};
        String[] values = {method, String.valueOf(page), context.getPackageName(), categoryId, songId, searchText,
                artistId, albumId, playlistId, bannerId, email, password, name, phone, userId, report};
        try {
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null && !values[i].isEmpty()) {
                    request.append(keys[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8")).append('&');
                }
            }
            if (file != null) {
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                }
                request.append("file=").append(URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request.toString();
    }
}
