/*
 * Runs each server task of the app against the local song server and checks what its listener
 * receives. Every test builds a request string with request and hands it to a task along with an
 * anonymous listener that appends chosen callback arguments to got. It then calls run, which
 * executes the task and runs the main looper until got has something in it. Assertions index into
 * got in the order the listener appended. The server runs for the whole class, and the failure
 * test stops it and starts it again.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.callback.*;
import com.selletra.lagunostalgia.common.asynctask.SongReportTask;
import com.selletra.lagunostalgia.common.task.ProfileFetchTask;
import com.selletra.lagunostalgia.common.task.ProfileUpdateTask;
import com.selletra.lagunostalgia.core.asynctask.AuthTask;
import com.selletra.lagunostalgia.core.asynctask.LoginTask;
import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.media.task.AlbumLoadTask;
import com.selletra.lagunostalgia.media.task.ArtistLoadTask;
import com.selletra.lagunostalgia.media.task.CategoryLoadTask;
import com.selletra.lagunostalgia.music.asynctask.SearchTask;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.music.task.HomeDataLoadTask;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.remote.task.PlaylistFetchTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each task against the song server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    /**
     * Collects callback arguments for the current task. JUnit builds a new instance for each test,
     * and run clears the list before each task.
     */
    private final List<Object> got = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    private static String request(String method, int page, String... fields) {
        // All fifteen argument slots start as empty strings, so any slot a caller does not name is
        // sent empty.
        String[] f = new String[15];
        java.util.Arrays.fill(f, "");
        // fields comes as pairs of a one-based slot and its value. For example,
        // request("album_list", 1, "4", "1") puts "1" in f[3]. An odd count, or a slot outside 1
        // to 15, throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) f[Integer.parseInt(fields[i]) - 1] = fields[i + 1];
        return new OnlineHelper(RuntimeEnvironment.getApplication()).getAPIRequest(method, page, f[0], f[1], f[2],
                f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], null);
    }

    /** Runs the task and returns what its listener got. */
    private List<Object> run(AsyncTask<String, ?, ?> task) throws InterruptedException {
        got.clear();
        // execute passes no parameters, because each task was given its request string in its
        // constructor.
        task.execute();
        // The listener's callback arrives through the main looper, so the looper is idled between
        // sleeps. About ten seconds of real time are allowed before the test fails with "no
        // answer".
        for (int i = 0; i < 1000 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", !got.isEmpty());
        return got;
    }

    private void got(Object... values) {
        got.addAll(java.util.Arrays.asList(values));
    }

    /**
     * Records the status, the second string and the song list, and drops the third string, so
     * index 2 is always the list.
     */
    private abstract class Songs implements SongListListener {
        public void onStart() {}
        public void onSongListResult(String a, String b, String c, ArrayList<com.selletra.lagunostalgia.music.model.Song> s) { got(a, b, s); }
    }

    @Test
    public void songPagesOfLatestAndOfACategory() throws Exception {
        // Page 3 of latest is expected to answer with status "1" and four songs, and page 1 to
        // start with a known title.
        List<Object> r = run(new SongLoadTask(new Songs() {}, request("latest", 3)));
        assertEquals("1", r.get(0));
        assertEquals(4, ((ArrayList<?>) r.get(2)).size());
        r = run(new SongLoadTask(new Songs() {}, request("latest", 1)));
        assertEquals("Kenangan Terindah", ((ArrayList<com.selletra.lagunostalgia.music.model.Song>) r.get(2)).get(0).getTitle());
        // cat_songs with slot 2 set is expected to return four songs.
        r = run(new SongLoadTask(new Songs() {}, request("cat_songs", 1, "1", "2")));
        assertEquals(4, ((ArrayList<?>) r.get(2)).size());
    }

    @Test
    public void categoriesArtistsAlbumsAndPlaylists() throws Exception {
        // Each listener keeps the status, the second string and the list, so get(2) is the list
        // whose size is checked.
        assertEquals(6, ((ArrayList<?>) run(new CategoryLoadTask(new AlbumsListener() {
            public void onStart() {}
            public void onAlbumsLoaded(String a, String b, String c, ArrayList<com.selletra.lagunostalgia.music.model.Category> l) { got(a, b, l); }
        }, request("cat_list", 1))).get(2)).size());
        assertEquals(6, ((ArrayList<?>) run(new ArtistLoadTask(new ArtistsListener() {
            public void onStart() {}
            public void onArtistsLoaded(String a, String b, String c, ArrayList<com.selletra.lagunostalgia.music.model.Artist> l) { got(a, b, l); }
        }, request("artist_list", 1))).get(2)).size());
        // the albums of artist 1
        assertEquals(2, ((ArrayList<?>) run(new AlbumLoadTask(new SongsListener() {
            public void onStart() {}
            public void onSongsLoaded(String a, String b, String c, ArrayList<com.selletra.lagunostalgia.music.model.EqualizerEvent> l) { got(a, b, l); }
        }, request("album_list", 1, "4", "1"))).get(2)).size());
        assertEquals(3, ((ArrayList<?>) run(new PlaylistFetchTask(new GenreListener() {
            public void onStart() {}
            public void onGenreLoaded(String a, String b, String c, ArrayList<com.selletra.lagunostalgia.music.model.PlaylistItem> l) { got(a, b, l); }
        }, request("playlist", 1))).get(2)).size());
    }

    @Test
    public void searchAndHome() throws Exception {
        // The search listener records the status and the sizes of its three lists. The search
        // value is written already percent-encoded, and request passes it on as written.
        List<Object> r = run(new SearchTask(new MixedListener() {
            public void onStart() {}
            public void onMixedResult(String a, ArrayList s, ArrayList ar, ArrayList al) { got(a, s.size(), ar.size(), al.size()); }
        }, request("song_search", 1, "3", "Kenangan%20")));
        // List.equals compares element by element across list types. The sizes are boxed Integers,
        // so they match 1 and 0, while the status matches the string "1".
        assertEquals(List.of("1", 1, 0, 1), r);
        r = run(new HomeDataLoadTask(new HomeListener() {
            public void onStart() {}
            // The home listener also records the song count of the first banner, so the banner
            // list must not be empty or get(0) throws.
            public void onHomeLoaded(String a, ArrayList b, ArrayList al, ArrayList ar, ArrayList s) {
                got(a, b.size(), ((com.selletra.lagunostalgia.music.model.BannerItem) b.get(0)).getSongs().size(), al.size(), ar.size(), s.size());
            }
        }, request("home", 0)));
        assertEquals(List.of("1", 3, 4, 7, 6, 10), r);
    }

    @Test
    public void appAuthorisationAndLogin() throws Exception {
        // Cleared first, so the check after the run shows that LoginTask itself turns the flag on.
        OnlineConfig.isLoginOn = false;
        // LoginTask takes a context instead of a request string.
        assertEquals(List.of("1", "1"), run(new LoginTask(RuntimeEnvironment.getApplication(), new ResultListener() {
            public void onStart() {}
            public void onResult(String a, String b, String c) { got(a, b); }
        })));
        assertTrue(OnlineConfig.isLoginOn);
        PlaylistListener login = new PlaylistListener() {
            public void onStart() {}
            public void onPlaylistResult(String a, String b, String c, String id, String name) { got(a, b, id, name); }
        };
        // One PlaylistListener serves both logins. A wrong password still reaches it, with "0" as
        // the second value.
        assertEquals(List.of("1", "1", "1", "Sinta Dewi"), run(new AuthTask(login, request("user_login", 0, "10", "sinta@example.com", "11", "sinta123"))));
        assertEquals("0", run(new AuthTask(login, request("user_login", 0, "10", "sinta@example.com", "11", "wrong"))).get(1));
    }

    @Test
    public void profileReadUpdateAndReport() throws Exception {
        StatusListener status = new StatusListener() {
            public void onStart() {}
            public void onStatusResult(String a, String b, String c) { got(a, b, c); }
        };
        // An account with only id "2" set. ProfileFetchTask is expected to fill in the rest of the
        // static current user from the server.
        OnlineConfig.currentUser = new UserAccount("2", "", "", "");
        assertEquals("1", run(new ProfileFetchTask(status, request("user_profile", 0, "14", "2"))).get(1));
        assertEquals("budi@example.com", OnlineConfig.currentUser.getEmail());
        // sinta's email is taken
        List<Object> r = run(new ProfileUpdateTask(status, request("user_profile_update", 0, "10", "sinta@example.com", "12", "Budi", "14", "2")));
        // The refused update still arrives through the listener. Its second value is "0" and its
        // third carries the server's message.
        assertTrue(r.get(1).equals("0") && ((String) r.get(2)).contains("Email address already used"));
        run(new ProfileUpdateTask(status, request("user_profile_update", 0, "10", "budi@example.org", "12", "Budi S", "13", "0811", "14", "2")));
        // Fetching again reads back what the server stored, so the check below covers the saved
        // update and not a local copy.
        run(new ProfileFetchTask(status, request("user_profile", 0, "14", "2")));
        assertEquals("Budi S budi@example.org 0811", OnlineConfig.currentUser.getName() + " " + OnlineConfig.currentUser.getEmail() + " " + OnlineConfig.currentUser.getPhone());
        // Only the first two values are compared, because the third is the server's message text.
        assertEquals(List.of("1", "1"), run(new SongReportTask(status, request("song_report", 0, "2", "5", "14", "2", "15", "No sound"))).subList(0, 2));
    }

    @Test
    public void serverDownReachesTheListenerAsFailure() throws Exception {
        // The server is stopped inside the test so the task's connection fails. The finally starts
        // it again so tests that run later, and the stop in AfterClass, still find it running.
        SongServer.stop();
        try {
            // A failed connection must still reach the listener, with "0" as the status; otherwise
            // run fails with "no answer".
            assertEquals("0", run(new SongLoadTask(new Songs() {}, request("latest", 1))).get(0));
        } finally {
            SongServer.start();
        }
    }
}
