/*
 * Tests of the listener's recent, favourite, own-playlist and downloaded songs. Each fragment is
 * placed in NostalgiaOnlineMain's "section" slot by OnlineHost.section, with data written straight
 * into SongRepository beforehand. A tap is judged by the PlayerService command it starts and by
 * OnlineConfig's queue, position and source. tapInReopened gives one path for opening a list
 * again, and songMenu one path for picking a row's popup item by its title. Only the
 * menu-and-download test starts SongServer, and it stops it in finally. app, open, waitFor and
 * rowText come from ScreenTest.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.albums.DownloadsFragment;
import com.selletra.lagunostalgia.albums.FavoritesFragment;
import com.selletra.lagunostalgia.albums.MyPlaylistFragment;
import com.selletra.lagunostalgia.albums.RecentSongsFragment;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByMyPlaylist;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.nostalgiaonline.SelectSongActivity;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The listener's own songs (recent, favourites, own playlists, song menu, downloads).
 * The fragments are hosted in the online main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnSongsTest extends ScreenTest {

    /**
     * Built for each test instance on the test application, so the fragments read the same stored
     * songs that the test writes here.
     */
    private final SongRepository repository = new SongRepository(app);

    static Song song(String id, String title) {
        // The song's id is part of its audio file name: song("2", ...) points at song2.wav.
        return new Song(id, title, "Artist " + id, "Pop", "http://127.0.0.1:8642/image/song.png",
                "http://127.0.0.1:8642/audio/song" + id + ".wav", "00:03", "1", "2", "4.5");
    }

    private NostalgiaOnlineMain host(Fragment fragment) {
        // section waits for Home, clears the queue Home made, and only then swaps in the fragment.
        return OnlineHost.section(open(NostalgiaOnlineMain.class, null).get(), fragment);
    }

    private static String emptyMessage(NostalgiaOnlineMain host) {
        // The section is found by the tag OnlineHost.section gives it; its empty view's message is
        // read when the list has no rows.
        View section = host.getSupportFragmentManager().findFragmentByTag("section").getView();
        return ((TextView) section.findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    @Test
    public void recentSongsNewestFirstPlayAndFilter() throws Exception {
        // a device song (no image) played earlier
        repository.addRecent(new Song("1", "Bunga", "Andi", "0:03", "/music/bunga.wav", "3"));
        repository.addRecent(song("2", "Melati"));
        NostalgiaOnlineMain host = host(new RecentSongsFragment());
        RecyclerView list = host.findViewById(R.id.rv_recent);
        // Recent songs are listed newest first, so Melati, added last, is row 0.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Melati", rowText(list, 0, R.id.tv_songlist_name));

        // Row 1 is Bunga. The tap queues the recent list with source "recent" and its position set
        // to the tapped song.
        list.getChildAt(1).findViewById(R.id.ll_songlist).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        assertEquals("recent", OnlineConfig.queueSource);
        assertEquals("1", OnlineConfig.queue.get(OnlineConfig.queuePosition).getId());

        SearchView search = (SearchView) shadowOf(host).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // setIconified(false) opens the search box; a query without submit filters the list as the
        // text changes, and "bung" matches only Bunga.
        search.setIconified(false);
        search.setQuery("bung", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bunga", rowText(list, 0, R.id.tv_songlist_name));

        // a list's loading row (null) is passed over by the search
        SongListAdapter loading = new SongListAdapter(host, new ArrayList<>(Arrays.asList(song("8", "Bunga"), null)), null, "online");
        loading.getFilter().filter("bung");
        // A count of 1 shows the null row was skipped by the filter rather than matched or thrown
        // on.
        waitFor(() -> loading.getItemCount() == 1);

        // a song played since, and the list opened again: a tap plays the row tapped
        repository.addRecent(song("3", "Senja"));
        // Three recent songs now, newest first, so row 0 is Senja with id "3".
        assertEquals("3", tapInReopened(host, new RecentSongsFragment(), R.id.rv_recent, R.id.ll_songlist, 3, 0));
    }

    /** Opens the list again in its section, taps the row and returns the id of the song queued to play. */
    private static String tapInReopened(NostalgiaOnlineMain host, Fragment fragment, int listId, int rowId, int rows, int row) throws Exception {
        // A new fragment instance replaces the section, so the list is built from the current
        // data; the idle commits the transaction before the view is read.
        host.replaceFragment(fragment, "section", host.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getView().findViewById(listId);
        waitFor(() -> list.getChildCount() == rows);
        list.getChildAt(row).findViewById(rowId).performClick();
        // Reads the song at queuePosition, so a list that still played an older queue would return
        // another id.
        return OnlineConfig.queue.get(OnlineConfig.queuePosition).getId();
    }

    @Test
    public void favouriteShownThenRemovedLeavesTheNoDataView() throws Exception {
        repository.addFavorite(song("3", "Pantai"));
        NostalgiaOnlineMain shown = host(new FavoritesFragment());
        RecyclerView list = shown.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Pantai", rowText(list, 0, R.id.tv_songlist_name));
        list.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        // one more favourite, and the list opened again: a tap plays the row tapped
        repository.addFavorite(song("4", "Senja"));
        // Favourites are listed in the order they were added, so the second one, "4", is row 1.
        assertEquals("4", tapInReopened(shown, new FavoritesFragment(), R.id.rv_song_by_cat, R.id.ll_songlist, 2, 1));

        repository.removeFavorite("3");
        repository.removeFavorite("4");
        // A fresh host after both removals: the list is hidden and the empty view reads no_data.
        NostalgiaOnlineMain host = host(new FavoritesFragment());
        assertEquals(View.GONE, host.findViewById(R.id.rv_song_by_cat).getVisibility());
        assertEquals(app.getString(R.string.no_data), emptyMessage(host));
    }

    @Test
    public void ownPlaylistCreatedFilledEditedAndDeleted() throws Exception {
        repository.addRecent(song("4", "Senja"));
        repository.addRecent(song("5", "Rindu"));
        NostalgiaOnlineMain host = host(new MyPlaylistFragment());
        host.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // Adding with an empty name creates no playlist, as the count of 0 shows; only the named
        // attempt creates "Jalan".
        nameDialog.findViewById(R.id.button_addplay_add).performClick();
        assertEquals(0, repository.loadPlaylists(true).size());
        ((EditText) nameDialog.findViewById(R.id.et_dialog_addplay)).setText("Jalan");
        nameDialog.findViewById(R.id.button_addplay_add).performClick();
        RecyclerView grid = host.findViewById(R.id.rv_myplaylist);
        waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();
        ActivityController<NostalgiaByMyPlaylist> playlist = open(NostalgiaByMyPlaylist.class,
                shadowOf(host).getNextStartedActivity());
        playlist.get().findViewById(R.id.button_myplaylist_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SelectSongActivity select = open(SelectSongActivity.class,
                shadowOf(playlist.get()).getNextStartedActivity()).get();
        // Adding with nothing selected only shows the select_song toast; the screen finishes only
        // after a selection.
        select.findViewById(R.id.tv_select_add).performClick();
        assertEquals(app.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
        ((CheckBox) shadowOf(select).getOptionsMenu().findItem(R.id.menu_cb).getActionView()).setChecked(true);
        assertEquals("2 Selected", select.getSupportActionBar().getTitle());
        select.findViewById(R.id.tv_select_add).performClick();
        assertTrue(select.isFinishing());
        RecyclerView songs = playlist.get().findViewById(R.id.rv_myplaylist_songs);
        // The playlist screen reloads its songs when it resumes, so the pause and resume are
        // needed once the selection has finished.
        playlist.pause().resume();
        waitFor(() -> songs.getChildCount() == 2);
        songs.getChildAt(1).findViewById(R.id.ll_songlist).performClick();

        playlist.get().findViewById(R.id.button_myplaylist_edit).performClick();
        select = open(SelectSongActivity.class, shadowOf(playlist.get()).getNextStartedActivity()).get();
        RecyclerView choices = select.findViewById(R.id.rv_select);
        waitFor(() -> choices.getChildCount() == 2);
        // Edit offers the two current songs as already chosen; tapping row 0 unchecks it, which
        // leaves one song in the playlist.
        choices.getChildAt(0).performClick();
        assertEquals("1 Selected", select.getSupportActionBar().getTitle());
        select.findViewById(R.id.tv_select_add).performClick();
        playlist.pause().resume();
        waitFor(() -> songs.getChildCount() == 1);
        // the edited list played: the tapped row's song, not the old queue's
        songs.getChildAt(0).findViewById(R.id.ll_songlist).performClick();
        assertEquals(rowText(songs, 0, R.id.tv_songlist_name), OnlineConfig.queue.get(OnlineConfig.queuePosition).getTitle());
        // a song removed while the list is filtered stays removed when the filter is cleared
        int[] shown = {-1};
        SongListAdapter adapter = (SongListAdapter) songs.getAdapter();
        adapter.getFilter().filter("n", count -> shown[0] = count);
        waitFor(() -> shown[0] == 1);
        songMenu(songs.getChildAt(0).findViewById(R.id.iv_songlist_option), R.string.remove);
        adapter.getFilter().filter("", count -> shown[0] = count);
        // A count of 0 after clearing the filter shows the removal reached the full list, not only
        // the filtered view.
        waitFor(() -> shown[0] == 0);

        grid.getChildAt(0).findViewById(R.id.iv_myplaylist_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The playlist's popup item 0 deletes it, which leaves no playlists and the
        // err_no_playlist_found message.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(0, repository.loadPlaylists(true).size());
        assertEquals(app.getString(R.string.err_no_playlist_found), emptyMessage(host));
    }

    private void songMenu(View option, int title) {
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's ListView lies somewhere down the chain of first children; a view that is not
        // a ViewGroup before it would end the walk with a ClassCastException.
        View view = shadowOf(app).getLatestPopupWindow().getContentView();
        while (!(view instanceof ListView)) view = ((ViewGroup) view).getChildAt(0);
        ListView items = (ListView) view;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their title against the string resource, not by position, and a
            // title that matches nothing clicks nothing.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().equals(app.getString(title))) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void songMenuQueuePlaylistShareAndDownload() throws Exception {
        // Only the download needs the server here; the finally stops it even when an assertion
        // fails.
        SongServer.start();
        try {
            repository.addRecent(song("2", "Malam"));
            String pid = repository.addPlaylist("Mix", true).get(0).getId();
            NostalgiaOnlineMain host = host(new RecentSongsFragment());
            RecyclerView list = host.findViewById(R.id.rv_recent);
            waitFor(() -> list.getChildCount() == 1);
            View option = list.getChildAt(0).findViewById(R.id.iv_songlist_option);

            songMenu(option, R.string.add_queue);
            // section emptied the queue, so the added song is at index 0.
            assertEquals("2", OnlineConfig.queue.get(0).getId());
            songMenu(option, R.string.add_to_playlist);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            assertEquals("2", repository.getPlaylistSongs(pid, true).get(0).getId());
            songMenu(option, R.string.share);
            // Sharing starts a chooser, and the ACTION_SEND intent travels in its EXTRA_INTENT.
            Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Malam"));

            songMenu(option, R.string.download);
            // The download runs in the background, so the test waits until its record exists.
            waitFor(() -> repository.getDownloads().size() == 1);
            File audio = new File(repository.getDownloads().get(0).getFilePath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/temp/2.wav"), audio);
            // A WAV header is 44 bytes, so a longer file holds audio data as well.
            assertTrue(audio.length() > 44);
            RecyclerView downloads = host(new DownloadsFragment()).findViewById(R.id.rv_song_by_cat);
            waitFor(() -> downloads.getChildCount() == 1);
            assertEquals("Malam", rowText(downloads, 0, R.id.tv_off_songlist_name));
        } finally {
            SongServer.stop();
        }
    }

    @Test
    public void downloadsWithFilesListedPlayedOfflineAndDeleted() throws Exception {
        File audio = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/temp/6.wav");
        audio.getParentFile().mkdirs();
        // Song 6's file exists with 64 bytes; song 7's path has no file behind it.
        Files.write(audio.toPath(), new byte[64]);
        repository.addDownload(new Song("6", "Kenangan", "Artist", "00:03", audio.getPath(), audio.getPath() + ".png"));
        repository.addDownload(new Song("7", "Hilang", "Artist", "00:03", audio.getPath() + "7", ""));
        NostalgiaOnlineMain host = host(new DownloadsFragment());
        RecyclerView list = host.findViewById(R.id.rv_song_by_cat);
        // Only one row, because the record without a file is not listed.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.ll_off_songlist).performClick();
        assertEquals(PlayerService.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());
        // A download plays offline: isOnline is false and the queued song's path is the local
        // file.
        assertFalse(OnlineConfig.isOnline);
        assertEquals(audio.getPath(), OnlineConfig.queue.get(OnlineConfig.queuePosition).getFilePath());

        list.getChildAt(0).findViewById(R.id.iv_off_songlist_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_off_delete));
        // Choosing delete only asks for confirmation; the file goes after the positive button is
        // pressed and the looper has run.
        assertTrue(audio.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.exists());
        // its row is gone (the main screen's sync forgets "7", whose file is missing)
        assertTrue(repository.getDownloads().stream().noneMatch(song -> song.getId().equals("6")));
        waitFor(() -> list.getChildCount() == 0);

        // two later downloads, one id inside the other, and the list opened again: each file
        // goes to its own song, and a tap plays the row tapped
        for (String id : new String[]{"1", "16"}) {
            File file = new File(audio.getParentFile(), id + ".wav");
            Files.write(file.toPath(), new byte[64]);
            repository.addDownload(new Song(id, "Lagu " + id, "Artist", "00:03", file.getPath(), ""));
        }
        // Row 1 is played; its title must match the played id, and the two rows must show
        // different songs.
        String played = tapInReopened(host, new DownloadsFragment(), R.id.rv_song_by_cat, R.id.ll_off_songlist, 2, 1);
        RecyclerView again = host.findViewById(R.id.rv_song_by_cat);
        assertEquals("Lagu " + played, rowText(again, 1, R.id.tv_off_songlist_name));
        assertFalse(rowText(again, 0, R.id.tv_off_songlist_name).equals(rowText(again, 1, R.id.tv_off_songlist_name)));
    }
}
