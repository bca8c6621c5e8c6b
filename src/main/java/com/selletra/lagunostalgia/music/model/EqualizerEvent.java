package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;

/**
 * An album of the song server. PlayerService also posts one (sticky, on PlaybackQueue) for the
 * song it starts, so that the lists redraw their equalizer: id, name and image are then the song's.
 */
public class EqualizerEvent implements Serializable {

    private String id, name, image, artist;

    public EqualizerEvent(String id, String name, String image, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.artist = artist;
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

    public String getArtist() {
        return artist;
    }
}
