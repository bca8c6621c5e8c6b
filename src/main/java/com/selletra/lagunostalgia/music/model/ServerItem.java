/*
 * An immutable holder for the id, name and image address that every song-server item carries;
 * subclasses add their own fields. It is Serializable, so a single item or a list of them can
 * travel in an Intent extra.
 */
package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;

/**
 * What the song server's items (artists, categories, albums, playlists, banners) share: an id, a
 * name and an image.
 */
public class ServerItem implements Serializable {

    private String id, name, image;

    public ServerItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        // May be null or empty; the adapters then show their placeholder.
        return image;
    }
}
