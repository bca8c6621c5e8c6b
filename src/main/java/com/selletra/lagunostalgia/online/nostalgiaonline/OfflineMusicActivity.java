/*
 * Shows the device's music, read from MediaStore once the audio-read permission is held, as a list
 * whose taps play through SongListActivity.play. onCreate binds the views and the adapter over the
 * inherited songs list, then loads at once or asks for the permission. The permission answer
 * either loads the songs or shows the empty view. A tap goes through OnlineHelper.handleItemClick,
 * which may show an interstitial first and then calls back onActionError to play offline.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.OfflineSongsAdapter;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

import java.util.Locale;

/**
 * The music library: the songs that MediaStore knows on the device, played offline through
 * PlayerService. The search box filters them by title.
 */
public class OfflineMusicActivity extends SongListActivity {

    /**
     * The queue source of this list; SongListActivity.play compares it with
     * OnlineConfig.queueSource to decide whether to replace the queue.
     */
    private static final String SOURCE = "offline";
    // Songs are readable with READ_MEDIA_AUDIO from Android 13, with READ_EXTERNAL_STORAGE before.
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    private OfflineSongsAdapter adapter;
    private OnlineHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_offline_music);
        Toolbar toolbar = findViewById(R.id.toolbar_offline);
        toolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new OnlineHelper(this, new ErrorListener() {
            @Override
            public void onActionError(int position, String message) {
                // The flags are set before play(), so readers of OnlineConfig see an offline,
                // non-playlist queue when PlayerService starts.
                OnlineConfig.isOnline = false;
                OnlineConfig.isFromPlaylist = false;
                play(position, SOURCE);
            }
        });

        // Both views are bound before any load, because loadSongs and the permission answer call
        // updateEmptyState, which uses them.
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_offline);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the inherited songs list, which loadSongs clears and refills before
        // notifying it.
        adapter = new OfflineSongsAdapter(this, songs, new ItemListener() {
            @Override
            public void onItemClick(int position) {
                // The type is handed back as onActionError's message, which the listener above
                // does not use.
                helper.handleItemClick(position, "");
            }

            @Override
            public void onEmpty() {
            }
        }, SOURCE);
        recyclerView.setAdapter(adapter);

        // If the permission is already held, songs load at once; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever asked for, so the first result decides. An empty result, as
        // from an interrupted request, counts as denied and shows the empty view.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            updateEmptyState();
        }
    }

    private void loadSongs() {
        // Clearing first keeps a second load from doubling the list.
        songs.clear();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        // Only rows flagged as music are read, ordered by title. A null cursor leaves the list
        // empty, and try-with-resources does not close a null resource.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                // DURATION is in milliseconds, and the column indexes follow the columns array.
                // For 245000 ms this gives 245 s, shown as "4:05".
                long seconds = cursor.getLong(3) / 1000;
                // The album id goes into Song's last field, the one that download() fills with a
                // cover path.
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60), cursor.getString(4), cursor.getString(5)));
            }
        }
        // The adapter and the empty view are refreshed after the loop, also when nothing was
        // found.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering has
                // already happened on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each change, including clearing the box, filters the adapter's rows again.
                adapter.getFilter().filter(text);
                return true;
            }
        });
        return true;
    }
}
