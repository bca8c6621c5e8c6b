/*
 * Extends ServerItem with an artist name that AlbumAdapter shows as the second line of an album
 * row.
 */
package com.selletra.lagunostalgia.music.model;

/**
 * An album of the song server. PlayerService also posts one (sticky, on PlaybackQueue) for the
 * song it starts, so that the lists redraw their equalizer: id, name and image are then the song's.
 */
public class EqualizerEvent extends ServerItem {

    private String artist;

    public EqualizerEvent(String id, String name, String image, String artist) {
        super(id, name, image);
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }
}
