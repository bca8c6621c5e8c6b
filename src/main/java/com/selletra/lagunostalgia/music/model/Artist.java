package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;

/**
 * An artist of the song server; its albums are asked for by its id.
 */
public class Artist implements Serializable {

    private String id, name, image;

    public Artist(String id, String name, String image) {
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
