/*
 * Each test builds the activity under test straight from an Intent, acts through clicks on its
 * views and checks what Robolectric's shadows record: started intents, toasts, logs, dialogs,
 * content-resolver updates and simulated time on the main looper. The helpers share one
 * ShadowLooper for advancing time and read ad activity from log lines written under
 * AdPlaceholder's tag.
 */
package com.selletra.lagunostalgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import standin.AdPlaceholder;

/** The offline part's features, one test each, run as a user would under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every timed step in the tests, such as song endings, the splash delay and the sleep timer,
     * is driven by advancing this looper's clock rather than by waiting.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() {
        // the device's media player: every song lasts 1.5 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The tests open activities without going through the splash, where the app starts
        // Firebase, so it is started here before each test.
        FirebaseApp.initializeApp(app);
    }

    /**
     * Opens the player on the song at the given index, passed as the same position extra the main
     * list sends.
     */
    private PlaySelleTra play(int position) {
        Intent intent = new Intent(app, PlaySelleTra.class).putExtra("position", position);
        return Robolectric.buildActivity(PlaySelleTra.class, intent).setup().get();
    }

    /**
     * Counts log lines under AdPlaceholder's tag whose message contains the given text, e.g. 1
     * after one interstitial was shown.
     */
    private static int adLogs(String what) {
        return (int) ShadowLog.getLogsForTag(AdPlaceholder.TAG).stream().filter(l -> l.msg.contains(what)).count();
    }

    /**
     * Reads back the drawable resource an ImageView was given, to tell the play icon from the
     * pause icon.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashSetsUpConfigAndInterstitialThenOpensMainOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The remote-config value jml_klik reads "3", the same number of taps after which the
        // interstitial appears in the ads test.
        assertEquals("3", SplashActivity.remoteConfig.getString("jml_klik"));
        assertEquals(1, adLogs("admob interstitial loaded"));
        // At 3.4 s nothing has started yet; 0.2 s later, by 3.6 s, the interstitial has been shown
        // and MainSelleTra started, and another 5 s brings no second start.
        main.idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        main.idleFor(Duration.ofMillis(200));
        assertEquals(1, adLogs("admob interstitial shown"));
        assertEquals(MainSelleTra.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        main.idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainListsTheSongsAndOpensTheTappedOne() {
        MainSelleTra mainScreen = Robolectric.buildActivity(MainSelleTra.class).setup().get();
        ListView list = mainScreen.findViewById(R.id.songList);
        // The first three list items must equal SongData's titles in order.
        assertEquals(Arrays.asList(new SongData().titles), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
        // Tapping row 1 sends position 1, which the player shows as the second title.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("position", -1));
        PlaySelleTra play = Robolectric.buildActivity(PlaySelleTra.class, opened).setup().get();
        assertEquals("Lagu Dua", ((TextView) play.findViewById(R.id.titleSong)).getText().toString());
    }

    @Test
    public void playerShowsPlaysTogglesStepsAndMovesOnAtTheEnd() {
        PlaySelleTra play = play(0);
        TextView title = play.findViewById(R.id.titleSong);
        ImageView playButton = play.findViewById(R.id.playBtn);
        ImageView next = play.findViewById(R.id.nextBtn);
        ImageView prev = play.findViewById(R.id.prevBtn);
        assertEquals("Lagu Satu", title.getText().toString());
        assertEquals(app.getString(R.string.lyric1), ((TextView) play.findViewById(R.id.lyricText)).getText().toString());
        assertNotNull(((ImageView) play.findViewById(R.id.image)).getDrawable());
        // On the first song playback is already running, so the button shows pause, and prev is
        // disabled and half transparent since there is no earlier song.
        assertEquals(R.drawable.pause_btn, imageOf(playButton));
        assertFalse(prev.isClickable());
        assertEquals(0.5f, prev.getAlpha(), 0);

        playButton.performClick();
        assertEquals(R.drawable.play_btn, imageOf(playButton));
        playButton.performClick();
        assertEquals(R.drawable.pause_btn, imageOf(playButton));

        // Two steps reach the last song, where next is disabled the same way.
        next.performClick();
        assertEquals("Lagu Dua", title.getText().toString());
        assertTrue(prev.isClickable());
        next.performClick();
        assertEquals("Lagu Tiga", title.getText().toString());
        assertFalse(next.isClickable());
        assertEquals(0.5f, next.getAlpha(), 0);

        // the last song ends: playback wraps to the first
        main.idleFor(Duration.ofMillis(1600));
        assertEquals("Lagu Satu", title.getText().toString());
        // With every song 1.5 s long, another 1.5 s ends the first song too and the player moves
        // on to the second.
        main.idleFor(Duration.ofMillis(1500));
        assertEquals("Lagu Dua", title.getText().toString());
    }

    /**
     * Opens the time picker from the sleep-timer button, sets hour and minute, confirms, and idles
     * so the dialog's callback runs.
     */
    private void pickSleepTime(PlaySelleTra play, int hour, int minute) {
        play.findViewById(R.id.sleepTimerBtn).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.idle();
    }

    @Test
    public void sleepTimerCountsDownStopsAndCancels() {
        // Songs last ten minutes here, so no song ends during the 61 s waits and the timer alone
        // decides when the player finishes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        PlaySelleTra play = play(0);
        TextView label = play.findViewById(R.id.alarmtimetext);
        // A picked time of 0:00 starts no timer, so the countdown label stays hidden.
        pickSleepTime(play, 0, 0);
        assertEquals(View.GONE, label.getVisibility());

        pickSleepTime(play, 0, 1);
        assertEquals(View.VISIBLE, label.getVisibility());
        // a second press cancels
        play.findViewById(R.id.sleepTimerBtn).performClick();
        assertEquals(View.GONE, label.getVisibility());
        main.idleFor(Duration.ofSeconds(61));
        assertFalse(play.isFinishing());

        // 0:01 is a one-minute countdown: after 30 s the label shows under a minute left, starting
        // 00:00:, and 31 s more ends it, hiding the label and finishing the activity.
        pickSleepTime(play, 0, 1);
        main.idleFor(Duration.ofSeconds(30));
        assertTrue(label.getText().toString().startsWith("00:00:"));
        main.idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, label.getVisibility());
        assertTrue(play.isFinishing());
    }

    /** The device's MediaStore: an empty audio table that takes inserts. */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns an empty cursor with only an _id column, so any lookup for the song
         * finds no row.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(new String[]{"_id"}); }
        public String getType(Uri uri) { return "audio/wav"; }
        /**
         * Each insert answers with row 7, which is why the expected alarm and contact ringtone URI
         * ends in /7.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op to the given mode, to simulate the user allowing or
     * denying system-settings access.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void songIsSetAsRingtoneAlarmAndContactRingtone() {
        PlaySelleTra play = play(1);
        // With settings access denied the app sends the user to the manage-write-settings screen.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        play.findViewById(R.id.ring_info_phone).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(play).getNextStartedActivityForResult().intent.getAction());

        // With settings access but no storage permission, it asks for permissions using the
        // ringtone type as request code.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        play.findViewById(R.id.notification_ring).performClick();
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, shadowOf(play).getLastRequestedPermission().requestCode);

        // With permissions and a media provider in place, the song is copied to system/picx on
        // external storage, inserted into the audio table and set as the alarm sound.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        play.findViewById(R.id.alarm_ring).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "system/picx/Lagu Dua");
        assertTrue(copy.length() > 1000);
        String registered = MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()) + "/7";
        assertEquals(registered, Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
        assertEquals("Lagu Dua set as alarm sound", ShadowToast.getTextOfLatestToast());

        // The contact flow picks a contact; feeding back contact 42 through onActivityResult with
        // request code 100 must update that contact's custom ringtone to the same registered URI,
        // with 42 as the selection argument.
        play.findViewById(R.id.contact_ring).performClick();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(play).getNextStartedActivityForResult().intent.getData());
        Uri contact = Uri.parse("content://com.android.contacts/contacts/42");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID));
        row.setResults(new Object[][]{{"Sinta", "42"}});
        ShadowContentResolver contacts = shadowOf(play.getContentResolver());
        contacts.setCursor(contact, row);
        play.onActivityResult(100, PlaySelleTra.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = contacts.getUpdateStatements().get(0);
        assertEquals(registered, update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("42", update.getSelectionArgs()[0]);
    }

    @Test
    public void moreInfoOpensDevPageAndWallpaperAsksForPreview() {
        PlaySelleTra play = play(2);
        Uri devPage = Uri.parse(PlaySelleTra.playerRemoteConfig.getString("dev_id"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser activity is registered for the dev page's VIEW intent so that intent can
        // resolve in the test.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, devPage), browser);
        play.findViewById(R.id.ring_info_more1).performClick();
        assertEquals(devPage, shadowOf(play).getNextStartedActivity().getData());

        // Setting the wallpaper on the third song stores bg3.jpg as the renderer's image and asks
        // the system to preview the live wallpaper service.
        play.findViewById(R.id.setwallBtn).performClick();
        assertEquals("bg3.jpg", PlaySelleTra.currentImageName);
        Intent preview = shadowOf(play).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, KenanganLiveWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void adsFollowRemoteConfigAndEveryThirdTapShowsTheInterstitial() {
        PlaySelleTra play = play(0);
        RelativeLayout adView = play.findViewById(R.id.adView);
        // The banner slot holds an AdView whose first child shows the text Ad.
        assertTrue(adView.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals("Ad", ((TextView) ((com.google.android.gms.ads.AdView) adView.getChildAt(0)).getChildAt(0)).getText().toString());
        View ringButton = play.findViewById(R.id.setringBtn);
        // Two taps show no interstitial and the third shows one, matching jml_klik of 3.
        ringButton.performClick();
        ringButton.performClick();
        assertEquals(0, adLogs("admob interstitial shown"));
        ringButton.performClick();
        assertEquals(1, adLogs("admob interstitial shown"));
    }
}
