/*
 * Fills the inherited category list with the songs of one server playlist. readItem takes the
 * playlist's id and name from the PlaylistItem extra, and request asks the song server's
 * "playlist_songs" method for each page with that id.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import com.selletra.lagunostalgia.music.model.PlaylistItem;

/**
 * The songs of the server playlist passed under "onlineitem", shown and played as
 * NostalgiaByKategori shows a category's.
 */
public class NostalgiaByServerPlaylist extends NostalgiaByKategori {

    @Override
    protected void readItem() {
        // The extra must hold a PlaylistItem; without it, playlist is null and getId() throws.
        PlaylistItem playlist = (PlaylistItem) getIntent().getSerializableExtra("onlineitem");
        type = getIntent().getStringExtra("type");
        id = playlist.getId();
        name = playlist.getName();
    }

    @Override
    protected String request(int page) {
        // Only page and the playlist id (the eighth argument) are non-empty, so the request
        // carries just method, page, package and playlist_id.
        return onlineHelper.getAPIRequest("playlist_songs", page, "", "", "", "", "", id, "", "", "", "", "", "", "",
                "", "", null);
    }
}
