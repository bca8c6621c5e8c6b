package com.selletra.lagunostalgia.music.model;

/**
 * A song category of the song server.
 */
public class Category extends ServerItem {

    /**
     * Adds no fields to ServerItem, and CategoryAdapter shows these in the category grid.
     */
    public Category(String id, String name, String image) {
        super(id, name, image);
    }
}
