/*
 * Drives the login screen in Robolectric against a local song server that runs for the whole
 * class. open builds the activity with a "from" extra, and login types the credentials, clicks and
 * pumps the main looper until the progress dialog closes. The single test runs in order through an
 * empty, a wrong and a right password, then reopens the screen, so later steps depend on what
 * earlier ones leave in OnlineConfig's statics and the SessionStore.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login against the song server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    private static LoginActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from);
        // setup() runs create, start and resume, so the views and click listener exist before
        // login uses them.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Taps login and waits while the request runs (its progress dialog shows). */
    private static void login(LoginActivity login, String email, String password) throws InterruptedException {
        login.emailInput.setText(email);
        login.passwordInput.setText(password);
        login.findViewById(R.id.button_login).performClick();
        // At most 500 rounds of 10 ms, about five seconds; idle runs queued main-thread work while
        // the sleep lets the request advance, and a dialog that never shows ends the loop at once.
        for (int i = 0; i < 500 && login.progressDialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void emptyFieldSendsNothingWrongPasswordIsRefusedRightOneLogsInAndIsRemembered() throws Exception {
        // Reset first so a login left in these statics cannot make the wrong-password check pass.
        OnlineConfig.isLogged = false;
        OnlineConfig.currentUser = null;
        LoginActivity login = open("app");
        login(login, "sinta@example.com", "");
        assertNotNull(login.passwordInput.getError());
        // a request would have shown the progress dialog
        assertNull(ShadowDialog.getLatestDialog());

        login(login, "sinta@example.com", "wrong");
        assertEquals("Email or password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(OnlineConfig.isLogged || login.isFinishing());

        // Checked before the right login so the SessionStore keeps the credentials for the
        // reopened screen below.
        login.rememberMe.setChecked(true);
        login(login, "sinta@example.com", "sinta123");
        assertTrue(OnlineConfig.isLogged && login.isFinishing());
        assertEquals("1 Sinta Dewi", OnlineConfig.currentUser.getId() + " " + OnlineConfig.currentUser.getName());
        // With "from" set to "app", a successful login only finishes the screen and starts
        // nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        // the next start finds the login remembered; on the first run a login goes on to home
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        assertTrue(session.isRememberMe());
        LoginActivity first = open("");
        assertEquals("sinta@example.com sinta123", first.emailInput.getText() + " " + first.passwordInput.getText());
        login(first, "sinta@example.com", "sinta123");
        assertEquals(NostalgiaOnlineMain.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
