/*
 * Static helpers that run NostalgiaOnlineMain under Robolectric against the song server. reset
 * clears the static OnlineConfig queue and login fields and PlayerService.exoPlayer, open builds
 * the screen and polls until a given view shows, and closeAll tears down every screen that open
 * recorded. waitFor is the polling loop the other helpers and the tests share. section, pump,
 * shown and tap act on a loaded screen: they swap fragments, hand started service intents to a
 * PlayerService controller, read the visible fragment by tag and send a touch pair to a row. The
 * opened list is static, so closeAll has to run after each test, or screens carry over into the
 * next one.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The online screens' host in tests: NostalgiaOnlineMain opened as the program opens it, with
 * waits for the song server's answers and taps on list rows.
 */
public class OnlineHost {

    /**
     * Holds every controller that open() built, in order. It is static, so it outlives a test
     * instance, and only closeAll empties it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens open() opened, so that they leave PlaybackQueue's bus. */
    public static void closeAll() {
        // Takes each screen down in the order Android uses from resumed. The clear afterwards
        // keeps a later call from destroying the same screens a second time.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        opened.clear();
    }

    /** A fresh play queue and no player or user left from an earlier test; Firebase started as
     *  SplashActivity starts it, and Picasso's provider. */
    public static void reset() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // the device creates the manifest's providers at start; Robolectric when asked
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These OnlineConfig fields are static, so a queue, position, source or login left by one
        // test would otherwise reach the next screen.
        OnlineConfig.queue.clear();
        OnlineConfig.queuePosition = 0;
        OnlineConfig.queueSource = "";
        OnlineConfig.isLogged = false;
        OnlineConfig.currentUser = null;
        PlayerService.exoPlayer = null;
    }

    /** Opens the online main screen and waits for Home to be filled from the server. */
    public static ActivityController<NostalgiaOnlineMain> open() {
        // ll_home is Home's filled content. With the server stopped, callers pass R.id.fl_empty
        // instead, to wait for the error view.
        return open(R.id.ll_home);
    }

    /** Opens the online main screen and waits for the view (Home, or its error view). */
    public static ActivityController<NostalgiaOnlineMain> open(int shownId) {
        // Runs before the build, so the activity starts from cleared static state.
        reset();
        ActivityController<NostalgiaOnlineMain> controller = Robolectric.buildActivity(NostalgiaOnlineMain.class).setup();
        // Recorded before the wait, so closeAll still tears this screen down if waitFor fails the
        // test by timeout.
        opened.add(controller);
        NostalgiaOnlineMain main = controller.get();
        waitFor(() -> isShown(main, shownId));
        return controller;
    }

    /**
     * Opens the fragment in the online main screen as its drawer opens a section (tag "section"),
     * once Home has loaded; Home's queue of trending songs is undone, so a test starts from an
     * empty queue.
     */
    public static NostalgiaOnlineMain section(NostalgiaOnlineMain main, Fragment fragment) {
        // Accepts the error view as well, so a section can be opened even when Home could not
        // load. The queue and the started services are cleared only after Home's own load has
        // filled and started them.
        waitFor(() -> isShown(main, R.id.ll_home) || isShown(main, R.id.fl_empty));
        OnlineConfig.queue.clear();
        shadowOf(main).clearStartedServices();
        main.replaceFragment(fragment, "section", main.getSupportFragmentManager());
        // Runs the pending fragment transaction, so the fragment's view exists when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * False when the view is absent or when it or any ancestor is not visible, so a view inside a
     * hidden section counts as not shown.
     */
    public static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Hands the services the activity started to PlayerService, as the system would. */
    public static void pump(Activity activity, ServiceController<PlayerService> service) {
        // getNextStartedService removes each intent it returns, so the loop hands them over in
        // start order until none are left. Each is delivered with flags 0 and startId 1.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks once before waiting, so a condition that is already true costs nothing. At most 500
     * rounds, each moving the looper clock 10 ms and sleeping 10 ms, give about 5 s before the
     * "timed out" assertion fails.
     */
    public static void waitFor(BooleanSupplier done) {
        boolean isDone = done.getAsBoolean();
        for (int i = 0; i < 500 && !isDone; i++) {
            // the main looper's clock and real time (the server answers on other threads)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need not declare InterruptedException.
                throw new IllegalStateException(e);
            }
            isDone = done.getAsBoolean();
        }
        assertTrue("timed out", isDone);
    }

    /** The fragment shown under the tag (a string resource), once the transactions have run. */
    public static Fragment shown(NostalgiaOnlineMain main, int tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
        // Returns null when no fragment has the tag or it is not visible, so tests can assert
        // absence with assertNull.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    /** A tap on the row at position, as a finger gives it (RecyclerItemClickListener's path). */
    public static void tap(RecyclerView list, int position) {
        // Only rows that are laid out are found, so the position must be on screen; otherwise row
        // is null and the next line throws.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Takes the row's centre in the list's coordinates; a row at left 0, width 320, top 100,
        // height 60 gives (160, 130).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point, so the listener sees a short
        // tap rather than a drag. The idle afterwards runs whatever the tap posted.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
