/*
 * Shared base for the Robolectric browse tests. One song server runs for the whole class, and each
 * test resets the static play queue. Screens opened through open() are torn down by
 * closeActivities() afterwards. Server answers arrive on other threads but land on the main
 * looper, so tests poll them with waitFor(). Helpers read a list's row count, tap a row with a
 * real touch pair, and expand the toolbar search.
 */
package com.selletra.lagunostalgia.online;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the browse tests share: the song server, the online main screen hosting the fragments, the activities they
 * open (closed after each test, so that they leave the bus), waiting for the server's answers.
 */
public abstract class BrowseScreens {

    /**
     * Runs once per class rather than per test, so every test in a subclass talks to the same
     * running server; a test that stops it must start it again.
     */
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
        // OnlineConfig's queue and queue source are static, so they outlive a test; clearing them
        // keeps one test's played songs out of the next test's assertions.
        OnlineConfig.queue.clear();
        OnlineConfig.queueSource = "";
    }

    /**
     * Alternates draining the main looper, where answers are delivered, with a 10 ms sleep, for at
     * most 500 rounds: about 5 seconds plus idle time before giving up.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so success on the last round still
        // passes and a timeout fails with the message instead of returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Controllers of every activity built by open() during this test, in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens the activity; it is closed after the test, so that it leaves the bus. */
    <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeActivities() {
        // Each activity is taken down through pause, stop and destroy in that order, so its
        // teardown callbacks run; clearing the list lets closeActivities() be called mid-test and
        // again by @After without touching a controller twice.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    /** The fragment shown in the online main screen, as its drawer opens a section. */
    NostalgiaOnlineMain show(Fragment fragment) {
        return OnlineHost.section(open(NostalgiaOnlineMain.class, null), fragment);
    }

    /**
     * Gives -1 while no adapter is set, so a wait for a positive count cannot pass before the list
     * is wired.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static void tap(RecyclerView list, int position) {
        // The row must be laid out; a position scrolled off screen gives null here and the tap
        // throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands five pixels inside the row's top-left corner: a row at left 0, top 120
        // is touched at (5, 125), and down then up 10 ms apart reads as a tap on that row.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The search box of the toolbar, opened. */
    static SearchView search(NostalgiaOnlineMain host) {
        // The action view is expanded before it is read, so the SearchView handed back is the open
        // one, ready for setQuery.
        MenuItem item = ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }
}
