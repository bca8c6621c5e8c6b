/*
 * A Serializable holder for a user playlist's id, name and image list. None of its fields change
 * after construction. PlaylistAdapter picks the first non-null, non-empty entry of the image list
 * as the cover, so entries may be null or empty.
 */
package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the listener's own playlists, with the covers of its first songs. Posted on
 * PlaybackQueue as new Playlist("", "", null), it tells that the play queue changed.
 */
public class Playlist implements Serializable {

    private String id, name;
    private ArrayList<String> images;

    public Playlist(String id, String name, ArrayList<String> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, which PlaylistAdapter scans for a cover.
     */
    public ArrayList<String> getImages() {
        return images;
    }
}
