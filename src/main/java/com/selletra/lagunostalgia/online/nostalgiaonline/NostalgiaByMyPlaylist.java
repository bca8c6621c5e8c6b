/*
 * Reads the Playlist from the Intent and wires up the list and the add and edit buttons. Loading
 * the songs is left to onResume, which refills the inherited songs list from SongRepository every
 * time the screen comes back. Changes happen in SelectSongActivity, which receives the extras pid
 * and type, plus either play_id or array; returning here shows the result. Taps pass through
 * OnlineHelper, whose onActionError plays the list tagged "myplaylist" plus the playlist id.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import java.util.ArrayList;

/**
 * The songs of one of the listener's own playlists (the Playlist under "onlineitem"). A tap plays
 * them; "add" opens SelectSongActivity on the recent songs or another own playlist, "edit" opens
 * it on these songs to remove some.
 */
public class NostalgiaByMyPlaylist extends SongListActivity {

    private Playlist playlist;
    private SongRepository repository;
    private OnlineHelper helper;
    private SongListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_my_playlist);
        // The extra is required, because the title and every later step read from playlist.
        playlist = (Playlist) getIntent().getSerializableExtra("onlineitem");
        repository = new SongRepository(this);

        Toolbar toolbar = findViewById(R.id.toolbar_myplaylist);
        toolbar.setTitle(playlist.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        helper = new OnlineHelper(this, new ErrorListener() {
            @Override
            public void onActionError(int position, String message) {
                OnlineConfig.isOnline = true;
                // Both flags are set before play is called; unlike the category list, this one
                // also sets isFromPlaylist.
                OnlineConfig.isFromPlaylist = true;
                play(position, "myplaylist" + playlist.getId());
            }
        });

        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_myplaylist_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongListAdapter(this, songs, new ItemListener() {
            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position, "");
            }

            @Override
            public void onEmpty() {
                // When the adapter reports through onEmpty, the empty state is redrawn.
                updateEmptyState();
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);

        findViewById(R.id.button_myplaylist_add).setOnClickListener(v -> chooseSongSource());
        findViewById(R.id.button_myplaylist_edit).setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectSongActivity.class);
            intent.putExtra("pid", playlist.getId());
            intent.putExtra("type", getString(R.string.edit));
            // The current songs are sent whole in the Intent as the list to edit.
            intent.putExtra("array", songs);
            startActivity(intent);
        });
    }

    /**
     * Songs to add are picked from the recent songs or from another own playlist.
     */
    private void chooseSongSource() {
        final ArrayList<Playlist> others = new ArrayList<>();
        // Collects the own playlists other than this one; if there are none, the dialog offers
        // only the recent songs.
        for (Playlist other : repository.loadPlaylists(true)) {
            if (!other.getId().equals(playlist.getId())) others.add(other);
        }
        String[] names = new String[others.size() + 1];
        names[0] = getString(R.string.recent);
        // names is shifted by one: index 0 is recent and index i+1 is others[i], which the click
        // handler undoes with which - 1.
        for (int i = 0; i < others.size(); i++) names[i + 1] = others.get(i).getName();
        new AlertDialog.Builder(this).setTitle(R.string.add).setItems(names, (dialog, which) -> {
            Intent intent = new Intent(this, SelectSongActivity.class);
            intent.putExtra("pid", playlist.getId());
            if (which == 0) {
                intent.putExtra("type", getString(R.string.recent));
            } else {
                intent.putExtra("type", getString(R.string.playlist));
                // For example, choosing item 2 sends the id of others.get(1).
                intent.putExtra("play_id", others.get(which - 1).getId());
            }
            startActivity(intent);
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SelectSongActivity may have changed the playlist.
        songs.clear();
        // Loading here rather than in onCreate also covers the first start, since onResume always
        // follows onCreate.
        songs.addAll(repository.getPlaylistSongs(playlist.getId(), true));
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }
}
