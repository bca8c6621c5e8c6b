/*
 * Opens the account screens with Robolectric against the local song server and checks what they
 * show, refuse and store. Each test sets the static current user and login flag in OnlineConfig,
 * builds a screen and triggers its button or menu. It then waits on the screen's progress dialog
 * while the server request runs, and reads views, toasts and static state afterwards. Data saved
 * on the server is checked by opening the profile screen again, which reads it back.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Profile, profile edit, report, suggest, settings and logout against the
 * song server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    @Before
    public void start() {
        // what SplashActivity and the device do at the app's start
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The current user and the login flag are static, so they are reset before each test.
        OnlineConfig.currentUser = null;
        OnlineConfig.isLogged = false;
    }

    /** Runs the main looper while the screen's request runs (its progress dialog shows). */
    private static void await(ProgressDialog progress) throws InterruptedException {
        // Stops as soon as the dialog is hidden, or after about five seconds. A dialog that never
        // showed returns at once, so callers only use this after an action that shows it.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ProfileActivity profile(String userId) throws InterruptedException {
        // A null id leaves the app logged out. Otherwise only the id is set, and the screen fills
        // in the rest from the server.
        OnlineConfig.currentUser = userId == null ? null : new UserAccount(userId, "", "", "");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting here means every caller gets a profile whose fields are already filled.
        await(profile.progressDialog);
        return profile;
    }

    @Test
    public void profileShowsTheServersUserOrTheNotLoggedText() throws Exception {
        ProfileActivity profile = profile("1");
        assertEquals("Sinta Dewi sinta@example.com 081234567890",
                profile.nameText.getText() + " " + profile.emailText.getText() + " " + profile.phoneText.getText());
        // The first user has a phone number, so its row is shown and the not-logged text is
        // hidden.
        assertEquals(View.VISIBLE, profile.phoneLayout.getVisibility());
        assertEquals(View.GONE, profile.notLogText.getVisibility());
        assertTrue(profile.toolbar.getMenu().findItem(R.id.item_profile_edit).isVisible());
        // budi has no phone
        assertEquals(View.GONE, profile("2").phoneLayout.getVisibility());

        profile = profile(null);
        // With no user the screen shows the not-logged text and hides the edit menu item.
        assertEquals(View.VISIBLE, profile.notLogText.getVisibility());
        assertFalse(profile.toolbar.getMenu().findItem(R.id.item_profile_edit).isVisible());
    }

    @Test
    public void profileEditRefusesEachBadFieldAndSavesAValidChange() throws Exception {
        // The controller is kept, not just the activity, so the profile screen can be paused and
        // resumed after the edit.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class);
        OnlineConfig.currentUser = new UserAccount("2", "", "", "");
        await(profile.setup().get().progressDialog);
        shadowOf(profile.get()).clickMenuItem(R.id.item_profile_edit);
        // The edit screen is built from the intent the profile screen started, so it receives
        // whatever the profile passed along.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        assertEquals("Budi Santoso budi@example.com", text(edit, R.id.editText_profedit_name) + " " + text(edit, R.id.editText_profedit_email));

        // each refusal: {name, email, password, confirmation} typed, the field that gets the error
        String[][] refused = {{"", "b@x.org", "", ""}, {"Budi", " ", "", ""}, {"Budi", "b@x.org", "pass ", "pass "},
                {"Budi", "b@x.org", "pass", "pas"}, {"Budi", "sinta@example.com", "", ""}};
        // fields[r] is the view expected to carry the error for row r. The rows are an empty name,
        // a blank email, a password ending in a space, a confirmation that differs, and an email
        // already in use.
        int[] fields = {R.id.editText_profedit_name, R.id.editText_profedit_email, R.id.editText_profedit_password,
                R.id.editText_profedit_cpassword, R.id.editText_profedit_email};
        // inputs lists the four typed fields in the same order as a row's columns.
        int[] inputs = {R.id.editText_profedit_name, R.id.editText_profedit_email, R.id.editText_profedit_password,
                R.id.editText_profedit_cpassword};
        // Errors are cleared before each submit, so an error left from the previous row cannot
        // make the assertion pass.
        for (int r = 0; r < refused.length; r++) {
            for (int i = 0; i < 4; i++) {
                ((EditText) edit.findViewById(inputs[i])).setText(refused[r][i]);
                ((EditText) edit.findViewById(inputs[i])).setError(null);
            }
            edit.findViewById(R.id.button_prof_update).performClick();
            await(edit.progressDialog);
            // Besides the error, the screen must stay open; isFinishing being false shows it did
            // not close.
            assertTrue("refusal " + r, ((EditText) edit.findViewById(fields[r])).getError() != null && !edit.isFinishing());
        }
        // The refusal for the taken email must carry the server's "already used" text.
        assertTrue(((EditText) edit.findViewById(R.id.editText_profedit_email)).getError().toString().contains("already used"));

        ((EditText) edit.findViewById(R.id.editText_profedit_email)).setText("budi@example.org");
        // Only the email changes from the last refused row, so the name saved is the one typed
        // there and the password stays blank.
        edit.findViewById(R.id.button_prof_update).performClick();
        await(edit.progressDialog);
        assertTrue(edit.isFinishing());
        // The assertion after this expects the profile screen to show the new values once it has
        // been paused and resumed.
        profile.pause().resume();
        assertEquals("Budi budi@example.org", profile.get().nameText.getText() + " " + profile.get().emailText.getText());
        // read again from the server
        assertEquals("Budi", profile("2").nameText.getText().toString());
    }

    @Test
    public void reportRefusesABlankTextAndIsStoredForThePlayingSong() throws Exception {
        OnlineConfig.currentUser = new UserAccount("1", "Sinta Dewi", "sinta@example.com", "");
        // The image URL is built on the app's own server_url resource.
        String image = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "image/song.png";
        OnlineConfig.queue.clear();
        OnlineConfig.queue.add(new Song("4", "Other", "A", "Pop", image, "", "00:03", "5", "1", "4.0"));
        OnlineConfig.queue.add(new Song("5", "Kenangan", "A", "Pop", image, "", "00:04", "1250", "30", "4.5"));
        // Position 1 selects the second song, id "5", as the song the report is about.
        OnlineConfig.queuePosition = 1;
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Its view count of 1250 is expected to appear as "1.3K".
        assertEquals("Kenangan 1.3K", report.tvSongName.getText() + " " + report.tvSongViews.getText());

        // Text made only of spaces counts as blank. The refusal shows as a toast right after the
        // click, with no waiting.
        report.etReport.setText("  ");
        report.btnSubmit.performClick();
        assertEquals(report.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());
        report.etReport.setText("No sound");
        report.btnSubmit.performClick();
        await(report.progressDialog);
        // A stored report closes the screen and shows the server's message in a toast.
        assertTrue(report.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("stored"));
    }

    @Test
    public void suggestionIsSentSettingKeepsRememberMeAndLogoutClearsTheUser() throws Exception {
        // A logged-in user is set so the suggestion is sent under that user and logout has
        // something to clear.
        OnlineConfig.currentUser = new UserAccount("1", "Sinta Dewi", "sinta@example.com", "");
        OnlineConfig.isLogged = true;
        NostalgiaSuggest suggest = Robolectric.buildActivity(NostalgiaSuggest.class).setup().get();
        // An empty submit is refused with a toast.
        suggest.findViewById(R.id.button_suggest_submit).performClick();
        assertEquals(suggest.getString(R.string.enter_suggest), ShadowToast.getTextOfLatestToast());
        suggest.suggestInput.setText("Bengawan Solo");
        suggest.findViewById(R.id.button_suggest_submit).performClick();
        await(suggest.progressDialog);
        assertTrue(suggest.isFinishing() && ShadowToast.getTextOfLatestToast().contains("stored"));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A SessionStore on the same context reads the value the switch writes, so each click is
        // checked from outside the screen.
        SessionStore session = new SessionStore(setting);
        // Each click flips the setting: the first turns it on, the second turns it off again.
        setting.findViewById(R.id.switch_remember).performClick();
        assertTrue(session.isRememberMe());
        setting.findViewById(R.id.switch_remember).performClick();
        assertFalse(session.isRememberMe());

        // Called while logged in, handleLogin is expected to log out, clearing both the static
        // user and the flag.
        new OnlineHelper(setting).handleLogin();
        assertNull(OnlineConfig.currentUser);
        assertFalse(OnlineConfig.isLogged);
    }
}
