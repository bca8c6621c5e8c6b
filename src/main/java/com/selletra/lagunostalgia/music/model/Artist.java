/*
 * Carries only the id, name and image it inherits from ServerItem and adds no fields of its own.
 */
package com.selletra.lagunostalgia.music.model;

/**
 * An artist of the song server; its albums are asked for by its id.
 */
public class Artist extends ServerItem {

    public Artist(String id, String name, String image) {
        super(id, name, image);
    }
}
