/*
 * Drives the browse screens end to end against the song server: categories with the error view and
 * retry, and the latest list with ad rows, paging, filtering and tap-to-play. It also covers
 * all-songs search, server playlists, the playing row's equalizer, paging after the network
 * returns, and the sticky song event. Each test shows a fragment in the online main screen, or
 * opens a song list activity from the intent a tap recorded. It then polls the row count until the
 * server's pages have arrived.
 */
package com.selletra.lagunostalgia.online;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.albums.AlbumsFragment2;
import com.selletra.lagunostalgia.albums.CategoryFragment;
import com.selletra.lagunostalgia.albums.LatestFragment;
import com.selletra.lagunostalgia.albums.SearchSongsFragment;
import com.selletra.lagunostalgia.albums.SongByCategoryFragment;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByServerPlaylist;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Browsing the server's songs, against the song server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends BrowseScreens {

    @Test
    public void categoriesPageRetryAndOpenTheirSongs() throws Exception {
        // The server is stopped before the fragment exists, so the very first load fails and the
        // error view appears; it is started again before the retry.
        SongServer.stop();
        CategoryFragment fragment = new CategoryFragment();
        NostalgiaOnlineMain host = show(fragment);
        RecyclerView grid = host.findViewById(R.id.rv_cat);
        // Polls for the empty-message view itself, since it can only be found once the failure has
        // been handled.
        waitFor(() -> fragment.getView().findViewById(R.id.tv_empty_msg) != null);
        TextView message = fragment.getView().findViewById(R.id.tv_empty_msg);
        assertEquals(host.getString(R.string.err_server), message.getText().toString());

        SongServer.start();
        fragment.getView().findViewById(R.id.btn_empty_try).performClick();
        // the 6 categories, then page 2 comes back empty and the loading row goes
        waitFor(() -> count(grid) == 6);
        // Position 1 is the second category; the recorded intent names it and is then opened as a
        // real activity to load that category's songs.
        tap(grid, 1);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NostalgiaByKategori.class.getName(), intent.getComponent().getClassName());
        assertEquals("Keroncong", intent.getStringExtra("name"));

        NostalgiaByKategori songs = open(NostalgiaByKategori.class, intent);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 4);
        assertEquals("Keroncong", songs.getSupportActionBar().getTitle());
    }

    @Test
    public void latestPagesFiltersAndPlaysTheTappedSong() throws Exception {
        LatestFragment fragment = new LatestFragment();
        NostalgiaOnlineMain host = show(fragment);
        RecyclerView list = host.findViewById(R.id.rv_latest);
        // Ten rows make the first page; the next page is only fetched once the list is scrolled to
        // its end.
        waitFor(() -> count(list) == 10);
        // a native ad in row 4 of every 8 (adOffset, adInterval), from banner_online_21's network
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.native_template).getVisibility());
        list.scrollToPosition(4);
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.native_template).getVisibility());
        // from "fan", an ad row bound again shows one ad
        OnlineHelper.adNetwork = "fan";
        // Two rebind passes, with the looper drained after each; the ad container must then hold
        // exactly one child, not one per bind.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup fan = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.native_ad_container);
        assertEquals(1, fan.getChildCount());
        // adNetwork is static, so it is set back before anything else binds and before later tests
        // run.
        OnlineHelper.adNetwork = "admob";
        // Scrolling to the last of the 10 rows asks for page 2, taking the count to 20.
        list.scrollToPosition(9);
        waitFor(() -> count(list) == 20);

        SearchView search = search(host);
        // The query is typed but not submitted, so the shown list is filtered in place down to the
        // single match.
        search.setQuery("embun", false);
        // Also waits for the row to be bound, since the click below needs its view.
        waitFor(() -> count(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_songlist).performClick();

        // the tapped row's place in the whole list (the pages loaded by then): Embun Pagi, 9th of the latest
        assertTrue(OnlineConfig.queue.size() >= 20);
        assertEquals("Embun Pagi", OnlineConfig.queue.get(OnlineConfig.queuePosition).getTitle());
        // Robolectric records started services without running them, so the play request is read
        // back as an intent.
        Intent play = shadowOf(host).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
    }

    @Test
    public void allSongsSearchOpensTheMatchingSongs() throws Exception {
        NostalgiaOnlineMain host = show(new SongByCategoryFragment());
        waitFor(() -> count(host.findViewById(R.id.rv_song_by_cat)) == 10);
        SearchView search = search(host);
        // Submitted this time: a results fragment is added under the tag of the search string and
        // loads its matches from the server.
        search.setQuery("malam", true);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment results = host.getSupportFragmentManager().findFragmentByTag(host.getString(R.string.search));
        assertTrue(results instanceof SearchSongsFragment);
        RecyclerView list = results.getView().findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 3);
    }

    @Test
    public void serverPlaylistsOpenTheirSongs() throws Exception {
        NostalgiaOnlineMain host = show(new AlbumsFragment2());
        RecyclerView grid = host.findViewById(R.id.rv_albums);
        waitFor(() -> count(grid) == 3);
        // Position 0 is the first playlist; its song screen shows the playlist's title in the
        // action bar.
        tap(grid, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NostalgiaByServerPlaylist.class.getName(), intent.getComponent().getClassName());

        NostalgiaByServerPlaylist songs = open(NostalgiaByServerPlaylist.class, intent);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 4);
        assertEquals("Santai Sore", songs.getSupportActionBar().getTitle());
    }

    @Test
    public void thePlayingRowShowsTheEqualizer() throws Exception {
        // The intent is built by hand with the artist type, so the song list loads an artist's
        // songs without going through a category screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NostalgiaByKategori.class)
                .putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.artist)).putExtra("id", "2").putExtra("name", "Sari Melati");
        NostalgiaByKategori activity = open(NostalgiaByKategori.class, intent);
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 4);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_songlist).performClick();
        // The service the tap asked for is built from its recorded intent and driven by hand; its
        // three commands carry start ids 1, 2 and 3.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, shadowOf(activity).getNextStartedService());
        try {
            player.create().startCommand(0, 1);
            // Row 1, the one playing, shows the equalizer and hides its icon, while row 0 shows
            // neither change.
            waitFor(() -> equalizerShown(list, 1) && !equalizerShown(list, 0));
            // ACTION_NEXT moves playback to row 2, and the marker must leave row 1.
            player.withIntent(new Intent(PlayerService.ACTION_NEXT)).startCommand(0, 2);
            waitFor(() -> equalizerShown(list, 2) && !equalizerShown(list, 1));
        } finally {
            // The stop command always runs, so playback does not carry on into later tests.
            player.withIntent(new Intent(PlayerService.ACTION_STOP)).startCommand(0, 3);
        }
    }

    @Test
    public void pagingTriesAgainWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back after going offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Each pair is a selector (0 for the latest list, 1 for all songs) and the id of that
        // screen's list.
        int[][] lists = {{0, R.id.rv_latest}, {1, R.id.rv_song_by_cat}};
        for (int[] list : lists) {
            RecyclerView rows = show(list[0] == 0 ? new LatestFragment() : new SongByCategoryFragment()).findViewById(list[1]);
            waitFor(() -> count(rows) == 10);
            // With no active network, the scroll to the end must not leave a page request or
            // loading row behind.
            shadowOf(manager).setActiveNetworkInfo(null);
            rows.scrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idle();
            // no loading row is left behind
            assertEquals(10, count(rows));
            shadowOf(manager).setActiveNetworkInfo(network);
            // Scrolling back to the top and down again makes the list reach its end anew with the
            // network restored, which is what asks for page 2.
            rows.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            rows.scrollToPosition(9);
            waitFor(() -> count(rows) == 20);
        }
    }

    @Test
    public void theStoredSongEventReachesListsStillLoading() throws Exception {
        Fragment[] lists = {new LatestFragment(), new SongByCategoryFragment()};
        for (Fragment list : lists) {
            // Posted before the screen exists, so only a sticky delivery can reach it.
            PlaybackQueue.getInstance().postSticky(new EqualizerEvent("1", "Song", "", "Artist"));
            show(list);
            // handled at once, before the first page: the list takes it and lets it go
            assertNull(PlaybackQueue.getInstance().getStickyEvent(EqualizerEvent.class));
            // Closes this round's host before the next fragment is shown; the cleared list leaves
            // nothing for @After to close twice.
            closeActivities();
        }
    }

    /**
     * True only when the equalizer is visible and the song icon is gone at the same time; the row
     * must be bound, or findViewHolderForAdapterPosition gives null.
     */
    private static boolean equalizerShown(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return row.findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.iv_songlist).getVisibility() == View.GONE;
    }
}
