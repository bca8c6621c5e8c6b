/*
 * Runs the online splash screen against the song server or against a one-answer HTTP server. The
 * runs covered are: a first run with the error dialog and retry, a later run that logs in from
 * stored remember-me details, an unauthorised app left with exit only, a first run with login off,
 * and push extras routed to a song list. Each run is judged by the next activity the application
 * recorded, since the splash finishes once it moves on. Tests that replace SongServer restart it
 * in finally, so the class-level server is running for the rest.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selletra.lagunostalgia.MainSelleTra;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaSplashOnline;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

/**
 * The online entry (authorised or not), and push extras on a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class NostalgiaSplashOnlineTest {

    /**
     * This class does not extend BrowseScreens, so it manages the server's lifetime itself.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    /** The screen the splash opened (it has finished by then). */
    private static Intent next(String screen) {
        // A one-slot array lets the lambda store the intent it polled, since locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        OnlineHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Everything up to the last dot is stripped, so both "a.b.LoginActivity" and
        // ".b.LoginActivity" compare as "LoginActivity".
        assertEquals(screen, next[0].getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return next[0];
    }

    @Test
    public void firstRunIsAuthorisedWithRetryThenLaterRunsLogInWithRememberMe() throws Exception {
        OnlineHost.reset();
        // MainSelleTra's entry, with the server down: the error dialog, whose retry tries again
        SongServer.stop();
        MainSelleTra offlineMain = Robolectric.buildActivity(MainSelleTra.class).setup().get();
        // The entry button only records the start of the splash; that recorded intent is then used
        // to build the splash as the next activity.
        offlineMain.findViewById(R.id.button_online).performClick();
        NostalgiaSplashOnline splash = Robolectric.buildActivity(NostalgiaSplashOnline.class,
                shadowOf(offlineMain).getNextStartedActivity()).setup().get();
        OnlineHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.err_server), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(splash.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        SongServer.start();
        // The positive button is the retry, and it now runs with the server back up.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // authorised, with login on (the server's setting): the login screen, once
        assertNotNull(next("LoginActivity").getStringExtra("from"));

        // The details are written after the first run, so the next splash finds remember me set.
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        // a later run with remember me logs in and opens the online main with the user
        session.setRememberMe(true);
        session.setEmail("sinta@example.com");
        session.setPassword("sinta123");
        // Built without an intent, as a plain launch rather than a push.
        Robolectric.buildActivity(NostalgiaSplashOnline.class).setup();
        next("NostalgiaOnlineMain");
        assertTrue(OnlineConfig.isLogged);
        assertEquals("Sinta Dewi", OnlineConfig.currentUser.getName());
    }

    @Test
    public void anUnauthorisedAppGetsTheDialogWithExitOnly() throws Exception {
        OnlineHost.reset();
        // a song server that does not authorise this app
        HttpServer refusing = answering("{\"success\":\"-1\",\"message\":\"not authorised\"}");
        try {
            NostalgiaSplashOnline splash = Robolectric.buildActivity(NostalgiaSplashOnline.class).setup().get();
            OnlineHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("not authorised", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // With no visible retry, the negative exit button is the only way out, and it finishes
            // the splash.
            assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
        } finally {
            // Frees the one-answer server and restarts SongServer so later tests find it running.
            refusing.stop(0);
            SongServer.start();
        }
    }

    /** A song server, in place of the stand-in, that gives every request the answer. */
    private static HttpServer answering(String answer) throws Exception {
        SongServer.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void withTheLoginScreenOffTheFirstRunIsTheLastOne() throws Exception {
        OnlineHost.reset();
        // The answer has login_on "0", so the splash goes straight to the online main, and
        // afterwards the session no longer counts as a first run.
        HttpServer loginOff = answering("{\"success\":\"1\",\"login_on\":\"0\"}");
        try {
            Robolectric.buildActivity(NostalgiaSplashOnline.class).setup();
            next("NostalgiaOnlineMain");
            assertFalse(new SessionStore(RuntimeEnvironment.getApplication()).isFirstTime());
        } finally {
            loginOff.stop(0);
            SongServer.start();
            // isLoginOn is static, so it is set back on for the tests that expect the login
            // screen.
            OnlineConfig.isLoginOn = true;
        }
    }

    @Test
    public void pushExtrasOpenTheCategoryArtistOrAlbumTheyName() {
        // The session is marked as not a first run, so each splash below follows the later-run
        // path.
        new SessionStore(RuntimeEnvironment.getApplication()).setFirstTime(false);
        int[] types = {R.string.categories, R.string.artist, R.string.albums};
        for (int i = 0; i < types.length; i++) {
            // what the push names (its receiver is the device's part)
            OnlineConfig.pushCategoryId = i == 0 ? "3" : "0";
            OnlineConfig.pushArtistId = i == 1 ? "3" : "0";
            OnlineConfig.pushAlbumId = i == 2 ? "3" : "0";
            Intent push = new Intent(RuntimeEnvironment.getApplication(), NostalgiaSplashOnline.class).putExtra("ispushnoti", true);
            NostalgiaSplashOnline splash = Robolectric.buildActivity(NostalgiaSplashOnline.class, push).setup().get();
            // All three open the same song list screen, told apart by the type string, the id and
            // the isPush flag.
            Intent opened = next("NostalgiaByKategori");
            assertEquals(splash.getString(types[i]), opened.getStringExtra("type"));
            assertEquals("3", opened.getStringExtra("id"));
            assertTrue(opened.getBooleanExtra("isPush", false));
        }
    }
}
