/*
 * Exercises SongRepository's local lists: recent songs, favourites, playlists and downloads. Each
 * test adds songs built by song, reads them back, and compares the ids joined into one string.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The local store.
 */
@RunWith(RobolectricTestRunner.class)
public class SongRepositoryTest {

    /**
     * Built for each test on the Robolectric application context.
     */
    private final SongRepository repository = new SongRepository(RuntimeEnvironment.getApplication());

    private static Song song(String id) {
        // The id is part of the image and audio paths, so each song's URLs differ.
        return new Song(id, "Song " + id, "Artist", "Pop", "http://x/" + id + ".png", "http://x/" + id + ".wav",
                "00:03", "1", "2", "4.5");
    }

    private static String ids(ArrayList<Song> songs) {
        StringBuilder ids = new StringBuilder();
        // Joins the ids with no separator, so the result is only unambiguous for the
        // single-character ids used here.
        for (Song song : songs) ids.append(song.getId());
        return ids.toString();
    }

    @Test
    public void recentSongsNewestFirstWithinTheLimit() {
        // "1" played again keeps its place
        for (String id : new String[]{"1", "2", "3", "1"}) repository.addRecent(song(id));
        // Limit "50" returns all three distinct ids as "321", so the repeated "1" adds no second
        // row. Limit "2" keeps only the newest two.
        assertEquals("321", ids(repository.getRecentSongs(true, "50")));
        assertEquals("32", ids(repository.getRecentSongs(true, "2")));
    }

    @Test
    public void favouritesPlaylistsAndDownloads() {
        repository.addFavorite(song("7"));
        assertTrue(repository.isFavorite("7"));
        repository.removeFavorite("7");
        assertFalse(repository.isFavorite("7"));
        assertEquals(0, repository.getFavorites().size());

        // addPlaylist returns a list whose first entry is the new playlist, and its id links the
        // adds below.
        String pid = repository.addPlaylist("Road", true).get(0).getId();
        repository.addToPlaylist(song("4"), pid, true);
        repository.addToPlaylist(song("5"), pid, false);
        // Both songs are listed under pid in the order they were added, whichever flag each add
        // was given.
        assertEquals("45", ids(repository.getPlaylistSongs(pid, true)));
        // The playlist's first image comes from its first song, song 4.
        assertEquals("http://x/4.png", repository.loadPlaylists(true).get(0).getImages().get(0));
        // removeFromPlaylist takes only a song id, not pid. Afterwards only song 5 is listed.
        repository.removeFromPlaylist("4", false);
        assertEquals("5", ids(repository.getPlaylistSongs(pid, false)));
        repository.removePlaylist(pid);
        // Removing the only playlist leaves none.
        assertEquals(0, repository.loadPlaylists(true).size());

        repository.addDownload(song("9"));
        assertEquals("Song 9", repository.getDownloads().get(0).getTitle());
        repository.removeDownload("9");
        assertEquals(0, repository.getDownloads().size());
    }
}
