package com.selletra.lagunostalgia.callback;

/**
 * Playlist request callback whose result carries five strings.
 */
public interface PlaylistListener {
    void onPlaylistResult(String str, String str2, String str3, String str4, String str5);

    void onStart();
}
