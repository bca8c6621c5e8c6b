package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;

/**
 * A playlist of the song server; its songs are asked for by its id.
 */
public class PlaylistItem implements Serializable {

    private String id, name, image;

    public PlaylistItem(String id, String name, String image) {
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
        return image;
    }
}
