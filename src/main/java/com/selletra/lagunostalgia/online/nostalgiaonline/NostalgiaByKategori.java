/*
 * Reads type, id and name from the Intent. It then either shows the banner songs passed in the
 * Intent and marks the list complete, or loads page 1 from the server. Each page arrives through
 * SongLoadTask into the inherited songs list, while page, loading and endReached keep the scroll
 * listener from starting overlapping or useless requests. showSongs creates the adapter on the
 * first non-empty result, and showEmptyState swaps in an error layout with a retry button chosen
 * by emptyMessage. OnlineHelper's onActionError callback plays the tapped position under the tag
 * type plus id.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of a category, artist, album or home banner: "type" (the string of categories,
 * artist, albums or banner), "id" and "name"; a banner may bring its "songs" along. Pages load as
 * the list is scrolled. A tap plays the list through PlayerService, replacing the queue when
 * another list was playing. Opened from a push ("isPush"), back opens the online main.
 */
public class NostalgiaByKategori extends SongListActivity {

    /**
     * Protected together with readItem and request, which fill and use them.
     */
    protected String type, id, name;
    private SongListAdapter adapter;
    private CircularProgressBar progressBar;
    protected OnlineHelper onlineHelper;
    private String emptyMessage;
    /**
     * The next page to request; it grows only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * loading blocks a second request while one runs, and endReached stops paging after an empty
     * page or a banner list.
     */
    private boolean loading = false, endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_song_list);
        readItem();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        onlineHelper = new OnlineHelper(this, new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                OnlineConfig.isOnline = true;
                // The callback's type parameter is not used; the position is played with this
                // list's source tag.
                play(position, source());
            }
        });
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page number is ignored; this activity's page counter decides
                // what is requested.
                if (!endReached && !loading) loadSongs();
            }
        });

        // When this extra is present, the songs are shown as given, and endReached keeps the
        // scroll listener from ever requesting pages.
        ArrayList<Song> bannerSongs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
        if (bannerSongs != null) {
            endReached = true;
            songs.addAll(bannerSongs);
            showSongs();
        } else {
            loadSongs();
        }
        onlineHelper.initialize();
    }

    /**
     * The list shown: type, id and name from the extras.
     */
    protected void readItem() {
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
    }

    /**
     * The request for a page of the list's songs.
     */
    protected String request(int page) {
        // Any type that matches none of the three strings is treated as a banner. For example, a
        // type equal to the artist string gives "artist_songs" with id in the artist slot and
        // blanks in the others.
        boolean category = type.equals(getString(R.string.categories)), artist = type.equals(getString(R.string.artist)),
                album = type.equals(getString(R.string.albums)), banner = !category && !artist && !album;
        String method = category ? "cat_songs" : artist ? "artist_songs" : album ? "album_songs" : "banner_songs";
        return onlineHelper.getAPIRequest(method, page, category ? id : "", "", "", artist ? id : "", album ? id : "",
                "", banner ? id : "", "", "", "", "", "", "", "", "", null);
    }

    private void loadSongs() {
        // Offline, nothing is requested and loading stays false, so the retry button or a later
        // scroll can try again.
        if (!onlineHelper.isNetworkAvailable()) {
            emptyMessage = getString(R.string.no_internet);
            showEmptyState();
            return;
        }
        loading = true;
        new SongLoadTask(new SongListListener() {
            @Override
            public void onStart() {
                // The spinner covers only the first load; later pages load behind the visible
                // list.
                if (songs.isEmpty()) {
                    emptyContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSongListResult(String status, String success, String message, ArrayList<Song> result) {
                // A result arriving for a finishing screen is dropped, so no view is touched after
                // finish.
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                // Status "1" with success "-1" shows the dialog and returns without redrawing. Any
                // other status sets the server message, and an empty page ends paging with the
                // no-song message.
                if (status.equals("1") && success.equals("-1")) {
                    onlineHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    return;
                } else if (!status.equals("1")) {
                    emptyMessage = getString(R.string.err_server);
                } else if (result.isEmpty()) {
                    endReached = true;
                    emptyMessage = getString(R.string.no_song);
                } else {
                    // page advances only here, so a failed page is requested again on the next
                    // try.
                    page++;
                    songs.addAll(result);
                    // The queue follows this list while it is the one playing
                    if (OnlineConfig.queueSource.equals(source())) {
                        // The whole loaded list replaces the queue, and the empty Playlist event
                        // makes BaseActivity's onQueueChanged refresh its queue view.
                        OnlineConfig.queue.clear();
                        OnlineConfig.queue.addAll(songs);
                        PlaybackQueue.getInstance().post(new Playlist("", "", null));
                    }
                }
                showSongs();
            }
        }, request(page)).execute();
    }

    private void showSongs() {
        // The adapter is created only once there are songs, so an empty first reply shows only the
        // empty state.
        if (adapter == null && !songs.isEmpty()) {
            adapter = new SongListAdapter(this, songs, new ItemListener() {
                @Override
                public void onEmpty() {
                }

                @Override
                public void onItemClick(int position) {
                    onlineHelper.handleItemClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showEmptyState();
    }

    private void showEmptyState() {
        boolean empty = songs.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) return;
        // Cleared first, so repeated failures do not stack error views.
        emptyContainer.removeAllViews();
        // The layout is chosen by comparing the message text: no internet, server error, or
        // otherwise the no-data layout.
        int layout = emptyMessage.equals(getString(R.string.no_internet)) ? R.layout.layout_err_internet
                : emptyMessage.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata;
        View errorView = getLayoutInflater().inflate(layout, emptyContainer, false);
        ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry requests the same page again, since page grows only on success.
                loadSongs();
            }
        });
        emptyContainer.addView(errorView);
    }

    /**
     * The queue's source tag of this list.
     */
    private String source() {
        // Concatenates type and id; loadSongs compares this with OnlineConfig.queueSource to tell
        // whether the queue came from this list.
        return type + id;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isPush", false)) {
            // Opened from a push, nothing of the online part lies under this screen.
            startActivity(new Intent(this, NostalgiaOnlineMain.class));
        }
        // super still finishes this screen after the main screen has been started.
        super.onBackPressed();
    }
}
