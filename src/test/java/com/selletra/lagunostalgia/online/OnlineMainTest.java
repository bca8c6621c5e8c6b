/*
 * Robolectric tests of the online main screen against SongServer, which runs once for the whole
 * class; every screen comes from OnlineHost, and closeAll runs after each test. The tests walk the
 * bottom tabs and the drawer and check what the back key does. They check that Home's rows and the
 * search results show the server's data and open their items. Both Home and search are also
 * checked with the server down, and search without a network. Further tests cover the artist grid,
 * the player panel driven through OnlineHost.pump, and the ad rows. Activities that were started
 * are identified by the last part of their class name, through started and opened.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.AdPlaceholder;

import java.util.ArrayList;
import java.util.List;

/**
 * The online main screen, home, search, artists and the player panel.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @After
    public void closeScreens() {
        OnlineHost.closeAll();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    private static String started(NostalgiaOnlineMain main) {
        // getNextStartedActivity consumes one intent per call, so repeated calls walk through the
        // started activities in order, and the method returns null once none are left.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The regex drops everything up to the last dot, so ".online.ProfileActivity" becomes
        // "ProfileActivity".
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void mainShowsHomeOpensTabsAndDrawerItemsAndStepsBack() {
        ActivityController<NostalgiaOnlineMain> controller = OnlineHost.open();
        NostalgiaOnlineMain main = controller.get();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // the bottom tabs, left to right, with the centre button between Recent and Categories
        ViewGroup tabs = main.findViewById(R.id.space);
        // Each pair is a child index inside R.id.space and the tag string its fragment is shown
        // under. Index 2, the centre button, starts an activity and is checked on its own. Home
        // comes last, so the test goes on from Home.
        int[][] tabTags = {{1, R.string.recently_played}, {3, R.string.categories}, {4, R.string.latest}, {0, R.string.home}};
        for (int[] tab : tabTags) {
            tabs.getChildAt(tab[0]).performClick();
            assertNotNull(OnlineHost.shown(main, tab[1]));
        }
        tabs.getChildAt(2).performClick();
        assertEquals("OfflineMusicActivity", started(main));

        // the drawer's sections and screens
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        // Each drawer item is paired with the tag string of the fragment it shows as the section.
        int[][] sections = {{R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_albums, R.string.albums},
                {R.id.nav_artist, R.string.artist}, {R.id.nav_playlist, R.string.playlist},
                {R.id.nav_favourite, R.string.favourite}, {R.id.nav_myplaylist, R.string.myplaylist}};
        for (int[] section : sections) {
            drawer.performIdentifierAction(section[0], 0);
            assertNotNull(OnlineHost.shown(main, section[1]));
        }
        // The ids are kept as strings only so they can share one array with the class names; they
        // are parsed back before use.
        String[][] screens = {{"" + R.id.nav_settings, "SettingActivity"}, {"" + R.id.nav_suggest, "NostalgiaSuggest"},
                {"" + R.id.nav_music_library, "OfflineMusicActivity"}, {"" + R.id.nav_profile, "ProfileActivity"},
                {"" + R.id.nav_login, "LoginActivity"}};
        for (String[] screen : screens) {
            drawer.performIdentifierAction(Integer.parseInt(screen[0]), 0);
            assertEquals(screen[1], started(main));
        }
        // downloads only after the storage permission
        drawer.performIdentifierAction(R.id.nav_downloads, 0);
        assertNull(OnlineHost.shown(main, R.string.downloads));
        // The first tap only asks for the permission, with request code 1, and shows nothing. A
        // granted result for that same code then shows the downloads fragment.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(OnlineHost.shown(main, R.string.downloads));

        // login or logout, and profile, by the login state
        assertEquals("Login", drawer.findItem(R.id.nav_login).getTitle());
        assertFalse(drawer.findItem(R.id.nav_profile).isVisible());
        // The drawer reads the login state when the screen resumes, so the pause and resume are
        // needed for it to change. Tapping the item while logged in logs out, and the items change
        // back without a resume.
        OnlineConfig.isLogged = true;
        controller.pause().resume();
        assertEquals("Logout", drawer.findItem(R.id.nav_login).getTitle());
        assertTrue(drawer.findItem(R.id.nav_profile).isVisible());
        drawer.performIdentifierAction(R.id.nav_login, 0);
        assertEquals("Login", drawer.findItem(R.id.nav_login).getTitle());
        assertFalse(drawer.findItem(R.id.nav_profile).isVisible());

        // back: the drawer, then the expanded panel, then the section, then out to MainSelleTra
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // the drawer slides shut as it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        OnlineHost.waitFor(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return !drawerLayout.isDrawerOpen(Gravity.START);
        });
        SlidingUpPanelLayout panel = main.findViewById(R.id.slidingPanel);
        // With the panel expanded, back collapses the panel first, and only the next back leaves
        // the downloads section.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        main.onBackPressed();
        assertNull(OnlineHost.shown(main, R.string.downloads));
        assertNotNull(OnlineHost.shown(main, R.string.home));
        // Earlier intents are cleared, so the checks below see only what the last back press did:
        // start MainSelleTra, send PlayerService ACTION_STOP, and finish.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clearStartedServices();
        main.onBackPressed();
        assertEquals("MainSelleTra", started(main));
        assertEquals(PlayerService.ACTION_STOP, shadowOf(main).getNextStartedService().getAction());
        assertTrue(main.isFinishing());
    }

    private static void search(NostalgiaOnlineMain main, String text) {
        // Idles first, so the toolbar's options menu is built before the search item is looked up.
        // The true in setQuery submits the query.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
    }

    private static Intent opened(NostalgiaOnlineMain main, String type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Consumes the next started activity. Items on Home and in search open
        // NostalgiaByKategori, with the section's title string as the "type" extra.
        assertEquals("NostalgiaByKategori", intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(type, intent.getStringExtra("type"));
        return intent;
    }

    private static void assertQueuePlays(NostalgiaOnlineMain main, List<?> songs, int position) {
        assertEquals(songs, OnlineConfig.queue);
        assertEquals(position, OnlineConfig.queuePosition);
        Intent play = null;
        // Keeps only the last service started since the last drain, so it is the most recent
        // command that must be ACTION_PLAY. If no service started, play stays null and the test
        // fails on the next line.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) play = i;
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
    }

    @Test
    public void homeRowsComeFromTheServerAndOpenTheirItems() throws Exception {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        RecyclerView trending = main.findViewById(R.id.rv_home_songs), albums = main.findViewById(R.id.rv_home_albums),
                artists = main.findViewById(R.id.rv_home_artist);
        // These counts are the ones the server's data gives: 3 banners, 10 trending songs, 7
        // albums and 6 artists.
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(10, trending.getAdapter().getItemCount());
        assertEquals(7, albums.getAdapter().getItemCount());
        assertEquals(6, artists.getAdapter().getItemCount());
        // no song was played here before: too few recent songs for their row
        assertFalse(OnlineHost.isShown(main, R.id.ll_recent));

        // Copied before the tap, because Home queued the trending songs when it loaded; the tap
        // must replay this same list from position 2.
        List<Song> trendingSongs = new ArrayList<>(OnlineConfig.queue);
        OnlineHost.tap(trending, 2);
        assertQueuePlays(main, trendingSongs, 2);
        OnlineHost.tap(albums, 1);
        // In this data the album at position 1 has id "2", just as the artists at positions 2 and
        // 4 have ids "3" and "5".
        assertEquals("2", opened(main, main.getString(R.string.albums)).getStringExtra("id"));
        banners.getChildAt(0).performClick();
        assertFalse(((List<?>) opened(main, main.getString(R.string.banner)).getSerializableExtra("songs")).isEmpty());
        OnlineHost.tap(artists, 2);
        // Unlike the other Home rows, an artist is opened in place: the albums fragment takes the
        // Artist as its "onlineitem" argument, and back returns to Home.
        Fragment artistAlbums = OnlineHost.shown(main, R.string.albums);
        assertEquals("3", ((Artist) artistAlbums.getArguments().getSerializable("onlineitem")).getId());
        main.onBackPressed();

        // the "see all" links (recent: the Recent tab), and a search
        int[][] links = {{R.id.tv_home_artist_all, R.string.artist}, {R.id.tv_home_albums_all, R.string.albums},
                {R.id.tv_home_songs_all, R.string.all_songs}};
        for (int[] link : links) {
            // Each link shows its section, and back returns to Home. The recent link is checked
            // apart from these because it switches to the Recent tab, so tab 0 is clicked
            // afterwards to get back to Home before searching.
            main.findViewById(link[0]).performClick();
            assertNotNull(OnlineHost.shown(main, link[1]));
            main.onBackPressed();
        }
        main.findViewById(R.id.tv_home_recent_all).performClick();
        assertNotNull(OnlineHost.shown(main, R.string.recently_played));
        ((ViewGroup) main.findViewById(R.id.space)).getChildAt(0).performClick();
        OnlineHost.waitFor(() -> OnlineHost.isShown(main, R.id.ll_home));
        search(main, "ma");
        assertNotNull(OnlineHost.shown(main, R.string.search));
        // The search keeps its text in OnlineConfig.searchText.
        assertEquals("ma", OnlineConfig.searchText);

        // with the server down, the error view; its retry loads Home again
        SongServer.stop();
        NostalgiaOnlineMain down = OnlineHost.open(R.id.fl_empty).get();
        SongServer.start();
        down.findViewById(R.id.btn_empty_try).performClick();
        OnlineHost.waitFor(() -> OnlineHost.isShown(down, R.id.ll_home));
    }

    @Test
    public void searchShowsTheThreeRowsWithCountsAndOpensTheirItems() throws Exception {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        search(main, "ma");
        // The results arrive from another thread; ll_search shows only once they are in.
        OnlineHost.waitFor(() -> OnlineHost.isShown(main, R.id.ll_search));
        RecyclerView songs = main.findViewById(R.id.rv_search_songs), artists = main.findViewById(R.id.rv_search_artist),
                albums = main.findViewById(R.id.rv_search_albums);
        // Each total is shown in parentheses: 7 songs, 1 artist and 3 albums for "ma".
        assertEquals("(7)", ((TextView) main.findViewById(R.id.tv_search_songs_tot)).getText().toString());
        assertEquals("(1)", ((TextView) main.findViewById(R.id.tv_search_artist_tot)).getText().toString());
        assertEquals("(3)", ((TextView) main.findViewById(R.id.tv_search_albums_tot)).getText().toString());
        assertEquals(1, artists.getAdapter().getItemCount());

        OnlineHost.tap(songs, 1);
        // Passes the queue itself, so the list check holds by itself. What counts here is position
        // 1, the play command, and a size of 7 that matches the songs' total.
        assertQueuePlays(main, OnlineConfig.queue, 1);
        assertEquals(7, OnlineConfig.queue.size());
        OnlineHost.tap(artists, 0);
        // In search an artist opens NostalgiaByKategori with its id, not the fragment that Home
        // shows.
        assertEquals("1", opened(main, main.getString(R.string.artist)).getStringExtra("id"));
        OnlineHost.tap(albums, 0);
        opened(main, main.getString(R.string.albums));
        int[][] links = {{R.id.tv_search_songs_all, R.string.search_songs}, {R.id.tv_search_artist, R.string.search_artist},
                {R.id.tv_search_albums, R.string.search_albums}};
        for (int[] link : links) {
            main.findViewById(link[0]).performClick();
            assertNotNull(OnlineHost.shown(main, link[1]));
            main.onBackPressed();
        }

        // with the server down, the server-error view
        main.onBackPressed();
        SongServer.stop();
        search(main, "ma");
        View results = OnlineHost.shown(main, R.string.search).getView();
        OnlineHost.waitFor(() -> results.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_server), ((TextView) results.findViewById(R.id.tv_empty_msg)).getText().toString());
        // Started again before the network check, so only connectivity differs in the last case.
        SongServer.start();

        // without a network, the no-internet view
        main.onBackPressed();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the search shows no_internet; the text is read right after
        // the search, without waiting.
        shadowOf(manager).setActiveNetworkInfo(null);
        search(main, "ma");
        View empty = OnlineHost.shown(main, R.string.search).getView().findViewById(R.id.fl_empty);
        assertEquals(main.getString(R.string.no_internet), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    @Test
    public void artistsShowAGridAndATapOpensTheArtistsAlbums() {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_artist, 0);
        Fragment artists = OnlineHost.shown(main, R.string.artist);
        RecyclerView grid = artists.getView().findViewById(R.id.rv_cat);
        // The grid's adapter is set only once the artists arrive, so the wait is on the adapter
        // rather than on rows.
        OnlineHost.waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        OnlineHost.tap(grid, 4);
        Fragment albums = OnlineHost.shown(main, R.string.albums);
        assertEquals("5", ((Artist) albums.getArguments().getSerializable("onlineitem")).getId());
    }

    @Test
    public void playerPanelFollowsPlayerServiceMarksFavouritesAndReports() throws Exception {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        // Home queued the trending songs and asked PlayerService to play the first
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        OnlineHost.pump(main, service);
        TextView title = main.findViewById(R.id.tv_player_title);
        Button play = main.findViewById(R.id.btn_player_play);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, ((SlidingUpPanelLayout) main.findViewById(R.id.slidingPanel)).getPanelState());
        assertEquals(OnlineConfig.queue.get(0).getTitle(), title.getText().toString());
        // The play button reads "Pause" while playing and "Play" while paused.
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        OnlineHost.pump(main, service);
        assertEquals("Play", play.getText().toString());
        assertFalse(PlayerService.isPlaying());
        main.findViewById(R.id.btn_player_next).performClick();
        OnlineHost.pump(main, service);
        assertEquals(OnlineConfig.queue.get(1).getTitle(), title.getText().toString());
        main.findViewById(R.id.btn_player_previous).performClick();
        OnlineHost.pump(main, service);
        assertEquals(OnlineConfig.queue.get(0).getTitle(), title.getText().toString());
        // Tapping row 2 of the player's own queue list plays that song, just as next and previous
        // move one place each.
        OnlineHost.tap(main.findViewById(R.id.rv_player_queue), 2);
        OnlineHost.pump(main, service);
        assertEquals(OnlineConfig.queue.get(2).getTitle(), title.getText().toString());

        // the seek bar and the times follow the (paused) player; a seek moves it
        play.performClick();
        OnlineHost.pump(main, service);
        SeekBar seekBar = main.findViewById(R.id.seekbar_player);
        // The seek bar's max becomes the player's duration in milliseconds once the track is
        // prepared. The total label "00:0" plus whole seconds holds for tracks under 10 s: a max
        // of 3000 gives "00:03".
        OnlineHost.waitFor(() -> seekBar.getMax() == PlayerService.exoPlayer.getDuration());
        assertEquals("00:0" + seekBar.getMax() / 1000, ((TextView) main.findViewById(R.id.tv_player_total)).getText().toString());
        seekBar.setProgress(2000);
        // setProgress alone moves only the bar. The listener's onStopTrackingTouch, as when a
        // finger lifts, is what sends the seek to the player.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        OnlineHost.pump(main, service);
        assertTrue(PlayerService.exoPlayer.getCurrentPosition() >= 2000);

        // favourite, and report of the playing song
        Song playing = OnlineConfig.queue.get(OnlineConfig.queuePosition);
        main.findViewById(R.id.btn_player_fav).performClick();
        assertTrue(main.findViewById(R.id.btn_player_fav).isSelected());
        // A new SongRepository on the same context reads back the stored favourite, so the panel's
        // button both marks the button and saves the song.
        assertEquals(playing.getId(), new SongRepository(main).getFavorites().get(0).getId());
        main.findViewById(R.id.btn_player_report).performClick();
        assertEquals("ReportActivity", started(main));
        service.destroy();
    }

    @Test
    public void adsFillTheAdRowsAndEveryIntervalTapShowsAnInterstitial() {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        // banner_online_21 names admob: its banners in both ad rows
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_adView)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_adView2)).getChildAt(0) instanceof AdView);
        // inter_online_21 names admob: one interstitial in adInterval taps, and every tap opens its item
        ShadowLog.clear();
        RecyclerView albums = main.findViewById(R.id.rv_home_albums);
        for (int i = 0; i < OnlineConfig.adInterval; i++) {
            OnlineHost.tap(albums, 0);
            opened(main, main.getString(R.string.albums));
        }
        long shown = ShadowLog.getLogsForTag(AdPlaceholder.TAG).stream()
                .filter(log -> log.msg.startsWith("admob interstitial shown")).count();
        assertEquals(1, shown);
    }
}
