/*
 * Sets up and tears down the own-songs screen tests. Each test starts with Firebase initialised,
 * the Picasso provider created and the shared queue empty, and every screen opened through open is
 * ended afterwards. Subclasses open screens, then call waitFor to run the main looper until a list
 * fills, and rowText to read its rows.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests of the own-songs screens share: the app as the device starts it, screens that
 * are closed after each test (so they leave PlaybackQueue's bus), and waiting for lists.
 */
public abstract class ScreenTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller built by open, so closeScreens can end each one after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startApp() {
        FirebaseApp.initializeApp(app);
        // the device creates the manifest's providers at start; Robolectric only on first use
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The queue and its source are static, so they are reset here; otherwise a previous test's
        // queue would appear in this one.
        OnlineConfig.queue.clear();
        OnlineConfig.queueSource = "";
    }

    @After
    public void closeScreens() {
        // Pausing, stopping and destroying each screen runs its teardown callbacks in the order a
        // device would.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs create, start and resume. The intent given here is what the screen reads as
        // its extras.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition about every 10 ms for up to 300 passes, roughly three seconds, and
        // idles the looper between checks.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final idle and assert make a condition that is still false fail the test at this
        // point.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    protected static String rowText(RecyclerView list, int row, int textId) {
        // getChildAt counts laid-out child views, so row is a position on screen, not in the
        // adapter. A row that is not laid out gives null here.
        return ((TextView) list.getChildAt(row).findViewById(textId)).getText().toString();
    }
}
