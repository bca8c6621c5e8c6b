package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A banner of the home screen, with the songs it opens.
 */
public class BannerItem implements Serializable {

    private String id, name, image, description;
    private ArrayList<Song> songs;

    public BannerItem(String id, String name, String image, String description, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
        this.songs = songs;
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

    public String getDescription() {
        return description;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
