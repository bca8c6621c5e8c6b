package com.selletra.lagunostalgia.music.model;

/**
 * A playlist of the song server; its songs are asked for by its id.
 */
public class PlaylistItem extends ServerItem {

    /**
     * Adds nothing to ServerItem, and PlaylistAdapter2 lists these in the server-playlist grid.
     */
    public PlaylistItem(String id, String name, String image) {
        super(id, name, image);
    }
}
