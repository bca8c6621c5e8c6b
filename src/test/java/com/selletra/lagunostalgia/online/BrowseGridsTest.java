/*
 * Each test shows a grid fragment in NostalgiaOnlineMain through the BrowseScreens helpers, waits
 * until the server's data fills it, taps a cell and follows the started intent into
 * NostalgiaByKategori, where the song rows are counted. The expected counts and names come from
 * the song server's data file, so changing that file changes these numbers.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.albums.AlbumFragment;
import com.selletra.lagunostalgia.albums.AlbumsFragment;
import com.selletra.lagunostalgia.albums.SearchAlbumsFragment;
import com.selletra.lagunostalgia.albums.SearchArtistsFragment;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The album and artist grids (they show through the host's AlbumAdapter and
 * ArtistAdapter), against the song server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseGridsTest extends BrowseScreens {

    /** Shows the grid, waits for its cells, taps one and returns what opens. */
    private Intent tapIn(Fragment grid, int cells, int position) throws Exception {
        NostalgiaOnlineMain host = show(grid);
        RecyclerView list = host.findViewById(R.id.rv_albums);
        waitFor(() -> count(list) == cells);
        tap(list, position);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the songs' screen and waits for its rows. */
    private void songsShow(Intent intent, int rows) throws Exception {
        // The tapped cell must open NostalgiaByKategori; the intent is then used to start that
        // screen directly.
        assertEquals(NostalgiaByKategori.class.getName(), intent.getComponent().getClassName());
        RecyclerView list = open(NostalgiaByKategori.class, intent).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == rows);
    }

    @Test
    public void albumsAndAnArtistsAlbumsOpenTheirSongs() throws Exception {
        // The albums grid has 7 cells; the second, Malam Minggu, holds 4 songs.
        Intent intent = tapIn(new AlbumsFragment(), 7, 1);
        assertEquals("Malam Minggu", intent.getStringExtra("name"));
        songsShow(intent, 4);

        Fragment artistAlbums = new AlbumFragment();
        Bundle args = new Bundle();
        // AlbumFragment reads the artist from the onlineitem argument; artist 1 has 2 albums, and
        // the second, Cahaya Bulan, holds 3 songs.
        args.putSerializable("onlineitem", new Artist("1", "Andi Pratama", ""));
        artistAlbums.setArguments(args);
        intent = tapIn(artistAlbums, 2, 1);
        assertEquals("Cahaya Bulan", intent.getStringExtra("name"));
        songsShow(intent, 3);
    }

    @Test
    public void fullSearchListsOfArtistsAndAlbumsOpenTheirSongs() throws Exception {
        // The search fragments read the query from the static OnlineConfig.searchText, so it is
        // set before the fragment is shown; "sari" matches one artist, Sari Melati, with 4 songs.
        OnlineConfig.searchText = "sari";
        Intent intent = tapIn(new SearchArtistsFragment(), 1, 0);
        assertEquals("Sari Melati", intent.getStringExtra("name"));
        songsShow(intent, 4);

        OnlineConfig.searchText = "ma";
        // "ma" matches 3 albums; the third is Rindu Lama with 3 songs.
        intent = tapIn(new SearchAlbumsFragment(), 3, 2);
        assertEquals("Rindu Lama", intent.getStringExtra("name"));
        songsShow(intent, 3);
    }
}
