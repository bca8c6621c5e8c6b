/*
 * Reaches MoreSongLyrics the way a user does, through MainSelleTra's more-apps button, and checks
 * its list once against the running song server and once with the server stopped.
 */
package com.selletra.lagunostalgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainSelleTra opens MoreSongLyrics, which lists the server's recommended apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSongLyricsTest {

    /**
     * Returns the screen once its progress bar has gone, failing if loading is still under way
     * when the polling below gives up.
     */
    private static MoreSongLyrics open() throws InterruptedException {
        // SplashActivity, which opens MainSelleTra, starts Firebase
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // the device creates the manifest's providers at start; Robolectric when asked
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainSelleTra main = Robolectric.buildActivity(MainSelleTra.class).setup().get();
        main.findViewById(R.id.button_more_apps).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MoreSongLyrics more = Robolectric.buildActivity(MoreSongLyrics.class, intent).setup().get();
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s of real time,
        // because the list comes from the server over the network and its result must be posted
        // back to the main thread.
        for (int i = 0; i < 500 && more.progressBar.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.GONE, more.progressBar.getVisibility());
        return more;
    }

    @Test
    public void listsTheServersAppsButThisOneAndATapOpensTheStore() throws Exception {
        SongServer.start();
        try {
            MoreSongLyrics more = open();
            ListView list = more.findViewById(R.id.wp_setting_recomend2list);
            // The server's data gives three entries; tapping the first opens its Play Store page
            // through a market: link.
            assertEquals(3, list.getAdapter().getCount());
            list.performItemClick(null, 0, 0);
            assertEquals("market://details?id=com.selletra.keroncong",
                    shadowOf(more).getNextStartedActivity().getData().toString());
        } finally {
            // Stopped in finally so the server never outlives the test, which the empty-list check
            // after this block also depends on.
            SongServer.stop();
        }
        // with the server down the list stays empty
        assertNull(((ListView) open().findViewById(R.id.wp_setting_recomend2list)).getAdapter());
    }
}
