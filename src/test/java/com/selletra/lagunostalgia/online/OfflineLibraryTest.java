/*
 * Covers the device-song library screen: listing, tapping a song to play it offline with the
 * equalizer, and the row menu's set-as, share, add to playlist, add to queue and delete. A small
 * ContentProvider registered under the media authority answers MediaStore calls from an in-memory
 * SQLite table. deviceSong() writes both a real audio file and its row, so the app reads them as
 * it would on a device. The app context and the open, waitFor and rowText helpers come from
 * ScreenTest.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.nostalgiaonline.OfflineMusicActivity;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The device's own songs, from the MediaStore rows the test puts in an in-memory media
 * provider.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLibraryTest extends ScreenTest {

    /** The device's media store: one audio table. */
    public static class Media extends ContentProvider {
        /**
         * Lives as long as the provider instance; nothing is written to disk.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, empty for each registration.
            db = SQLiteDatabase.create(null);
            // Only the key has a type, which SQLite allows; _id INTEGER PRIMARY KEY gives each
            // insert the next rowid, 1 for the first row.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, artist, duration, _data, album_id,"
                    + " is_music, is_ringtone, is_notification, is_alarm, mime_type, _size)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is never read: every query returns rows from the audio table, using the
            // caller's columns, selection and order.
            return db.query("audio", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new rowid is appended to the caller's URI, e.g. EXTERNAL_CONTENT_URI/1 for the
            // first song; a failed insert puts -1 there.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the rows matching the caller's selection and returns how many went.
            return db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }


    @Before
    public void deviceMedia() {
        // "media" is MediaStore's authority, so the resolver routes MediaStore.Audio URIs to this
        // provider; the granted audio read permission lets the screen query it.
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
    }

    /** A device song: its audio file (the app's own WAV) and its MediaStore row. */
    private File deviceSong(String title, String artist) throws Exception {
        // Placed in external storage's Music folder and named after the title; reusing a title
        // within a test makes Files.copy throw, since the file already exists.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".wav");
        file.getParentFile().mkdirs();
        try (InputStream in = app.getResources().openRawResource(R.raw.lagu1)) {
            Files.copy(in, file.toPath());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // 125000 ms is 125 s, that is 2 minutes and 5 seconds, shown as 2:05.
        values.put(MediaStore.Audio.Media.DURATION, 125000);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.ALBUM_ID, 3);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The insert goes through the resolver to Media.insert, so the first song of a test gets
        // _id 1.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private RecyclerView library() throws Exception {
        // ScreenTest's open returns a controller, and the list is read from its activity.
        return open(OfflineMusicActivity.class, null).get().findViewById(R.id.rv_offline);
    }

    @Test
    public void deviceSongsListedWithTitleArtistDurationOrTheNoSongView() throws Exception {
        // Opened before any row exists, so the no-song message is shown.
        OfflineMusicActivity empty = open(OfflineMusicActivity.class, null).get();
        assertEquals(app.getString(R.string.no_song), ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        deviceSong("Rindu", "Sari");
        deviceSong("Bunga", "Andi");
        RecyclerView list = library();
        waitFor(() -> list.getChildCount() == 2);
        // Row 0 is the song inserted second, so the list does not follow insertion order.
        assertEquals("Bunga", rowText(list, 0, R.id.tv_off_songlist_name));
        assertEquals("Andi", rowText(list, 0, R.id.tv_off_songlist_art));
        assertEquals("2:05", rowText(list, 0, R.id.tv_off_songlist_duration));
    }

    @Test
    public void tappedSongPlaysOfflineAndItsRowShowsTheEqualizer() throws Exception {
        File file = deviceSong("Senja", "Dewi");
        RecyclerView list = library();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ll_off_songlist).performClick();
        // Robolectric only records the start; the service is built from this intent below.
        Intent play = shadowOf(app).getNextStartedService();
        // The tap marks playback as offline and puts the device file's path at the current queue
        // position.
        assertFalse(OnlineConfig.isOnline);
        assertEquals(file.getPath(), OnlineConfig.queue.get(OnlineConfig.queuePosition).getFilePath());

        // Start id 1 is used for the one command; destroy in finally ends playback whatever the
        // assertions do.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        try {
            assertTrue(PlayerService.isPlaying());
            waitFor(() -> list.getChildAt(0).findViewById(R.id.equalizer_view_off).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_off_songlist).getVisibility());
        } finally {
            service.destroy();
        }
    }

    private void rowMenu(RecyclerView list, int item) {
        // Always opens the first row's option button; the popup's click listener is then called
        // with the chosen item, as a tap would, and the looper is drained for whatever it posts.
        list.getChildAt(0).findViewById(R.id.iv_off_songlist_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowMenuSetsRingtoneSharesAddsDeletes() throws Exception {
        File file = deviceSong("Pantai", "Yopie");
        RecyclerView list = library();
        waitFor(() -> list.getChildCount() == 1);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);

        // without the write-settings grant the settings screen opens and nothing is set
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        rowMenu(list, R.id.popup_off_setas);
        Dialog setAs = ShadowDialog.getLatestDialog();
        setAs.findViewById(R.id.ll_set_ring).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Same dialog, now allowed: the default ringtone must point at a media row for this song
        // with IS_RINGTONE set to 1.
        setAs.findViewById(R.id.ll_set_ring).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The row is looked up by the id at the end of the ringtone URI.
        try (Cursor row = app.getContentResolver().query(ringtone, null, "_id = ?", new String[]{ringtone.getLastPathSegment()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getPath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
            assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
        }
        // the device's retriever here knows no duration: the alarm is set all the same
        setAs.findViewById(R.id.ll_set_alarm).performClick();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        rowMenu(list, R.id.popup_off_share);
        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Id 1 is the only row in this test's table.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(list, R.id.popup_off_add_song);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Malam");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SongRepository repository = new SongRepository(app);
        // Read back from the repository: the first playlist's first song must be this one.
        assertEquals("Pantai", repository.getPlaylistSongs(repository.loadPlaylists(false).get(0).getId(), false).get(0).getTitle());

        rowMenu(list, R.id.popup_off_add_queue);
        // Added to the queue, this song comes first in it.
        assertEquals("Pantai", OnlineConfig.queue.get(0).getTitle());

        rowMenu(list, R.id.popup_off_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        waitFor(() -> list.getChildCount() == 0);
    }
}
