/*
 * Adds a description and the banner's own song list to ServerItem's id, name and image. The songs
 * arrive nested in the home reply, so BannerPagerAdapter can put them straight into the Intent
 * when the banner is opened.
 */
package com.selletra.lagunostalgia.music.model;

import java.util.ArrayList;

/**
 * A banner of the home screen, with the songs it opens.
 */
public class BannerItem extends ServerItem {

    private String description;
    private ArrayList<Song> songs;

    public BannerItem(String id, String name, String image, String description, ArrayList<Song> songs) {
        super(id, name, image);
        this.description = description;
        this.songs = songs;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }
}
