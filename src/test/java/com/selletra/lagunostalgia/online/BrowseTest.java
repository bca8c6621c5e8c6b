package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.albums.AlbumsFragment2;
import com.selletra.lagunostalgia.albums.CategoryFragment;
import com.selletra.lagunostalgia.albums.LatestFragment;
import com.selletra.lagunostalgia.albums.SearchSongsFragment;
import com.selletra.lagunostalgia.albums.SongByCategoryFragment;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByServerPlaylist;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Issue 5: browsing the server's songs, against the song server stand-in.
 * The fragments are hosted in the online main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    @Before
    public void setUp() {
        // what the system and the app's start do before a screen opens
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        OnlineConfig.queue.clear();
        OnlineConfig.queueSource = "";
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the activity; it is closed after the test, so that it leaves the bus. */
    <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    NostalgiaOnlineMain show(Fragment fragment) {
        return OnlineHost.section(open(NostalgiaOnlineMain.class, null), fragment);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The search box of the toolbar, opened. */
    static SearchView search(NostalgiaOnlineMain host) {
        MenuItem item = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    static String emptyMessage(View root) {
        return ((TextView) root.findViewById(R.id.fl_empty).findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void categoriesPageRetryAndOpenTheirSongs() throws Exception {
        SongServer.stop();
        CategoryFragment fragment = new CategoryFragment();
        NostalgiaOnlineMain host = show(fragment);
        RecyclerView grid = host.findViewById(R.id.rv_cat);
        waitFor(() -> fragment.getView().findViewById(R.id.tv_empty_msg) != null);
        assertEquals(host.getString(R.string.err_server), emptyMessage(fragment.getView()));

        SongServer.start();
        fragment.getView().findViewById(R.id.btn_empty_try).performClick();
        // the 6 categories, then page 2 comes back empty and the loading row goes
        waitFor(() -> count(grid) == 6);
        tap(grid, 1);
        Intent intent = nextActivity(host);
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
        waitFor(() -> count(list) == 10);
        list.scrollToPosition(9);
        waitFor(() -> count(list) == 20);

        SearchView search = search(host);
        search.setQuery("embun", false);
        waitFor(() -> count(list) == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_songlist).performClick();

        // the tapped row's place in the whole list: Embun Pagi, 9th of the latest
        assertEquals(20, OnlineConfig.queue.size());
        assertEquals("Embun Pagi", OnlineConfig.queue.get(OnlineConfig.queuePosition).getTitle());
        Intent play = shadowOf(host).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
    }

    @Test
    public void allSongsSearchOpensTheMatchingSongs() throws Exception {
        NostalgiaOnlineMain host = show(new SongByCategoryFragment());
        waitFor(() -> count(host.findViewById(R.id.rv_song_by_cat)) == 10);
        SearchView search = search(host);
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
        tap(grid, 0);
        Intent intent = nextActivity(host);
        assertEquals(NostalgiaByServerPlaylist.class.getName(), intent.getComponent().getClassName());

        NostalgiaByServerPlaylist songs = open(NostalgiaByServerPlaylist.class, intent);
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 4);
        assertEquals("Santai Sore", songs.getSupportActionBar().getTitle());
    }

    @Test
    public void thePlayingRowShowsTheEqualizer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NostalgiaByKategori.class)
                .putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.artist)).putExtra("id", "2").putExtra("name", "Sari Melati");
        NostalgiaByKategori activity = open(NostalgiaByKategori.class, intent);
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> count(list) == 4);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_songlist).performClick();
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, shadowOf(activity).getNextStartedService());
        player.create().startCommand(0, 1);
        waitFor(() -> equalizerShown(list, 1) && !equalizerShown(list, 0));

        player.withIntent(new Intent(PlayerService.ACTION_NEXT)).startCommand(0, 2);
        waitFor(() -> equalizerShown(list, 2) && !equalizerShown(list, 1));
        player.withIntent(new Intent(PlayerService.ACTION_STOP)).startCommand(0, 3);
    }

    private static boolean equalizerShown(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return row.findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.iv_songlist).getVisibility() == View.GONE;
    }
}
