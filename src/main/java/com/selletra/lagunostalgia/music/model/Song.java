/*
 * Holds a song's metadata as strings exactly as received. Duration, views, downloads and rating
 * are never parsed here. Only the path can change after construction, through setPath, so a song
 * can point at a local file once saved. The ten-argument constructor serves server songs. The
 * six-argument one serves device and downloaded songs and fills the server-only fields with null
 * or "0".
 */
package com.selletra.lagunostalgia.music.model;

import java.io.Serializable;

/**
 * A song: one from the song server, a downloaded one, or one of the device's own. The path is
 * where its audio is: the server's URL, or a file once downloaded or on the device.
 */
public class Song implements Serializable {

    private String id, title, artist, category, image, path, duration, views, downloads, averageRating;
    /**
     * These defaults hold for server songs, which never set the fields: albumId "0" and an empty
     * imagePath. Only the six-argument constructor overwrites both.
     */
    private String albumId = "0", imagePath = "";

    public Song(String id, String title, String artist, String category, String image, String path,
                String duration, String views, String downloads, String averageRating) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.category = category;
        this.image = image;
        this.path = path;
        this.duration = duration;
        this.views = views;
        this.downloads = downloads;
        this.averageRating = averageRating;
    }

    /**
     * A device song (MediaStore), or a downloaded one: albumId is MediaStore's album id, or for
     * a download the path of its saved cover, which is then its image path too. It has no image
     * address (null: the lists and the player show their placeholder).
     */
    public Song(String id, String title, String artist, String duration, String path, String albumId) {
        // Category and image become null, and views, downloads and rating become "0", so the count
        // fields never hold null for these songs.
        this(id, title, artist, null, null, path, duration, "0", "0", "0");
        this.albumId = albumId;
        this.imagePath = albumId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Null for a device song; lists then show the artist instead.
     */
    public String getCategory() {
        return category;
    }

    /**
     * The line shown where a song has no category: its artist.
     */
    public String getSecondaryInfo() {
        // Always returns the artist, whatever the category holds.
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getFilePath() {
        return path;
    }

    public void setPath(String path) {
        // The only mutable field, so the same Song object can move from a server URL to a file
        // path.
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
