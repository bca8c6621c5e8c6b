/*
 * A base for the song list screens. Subclasses fill songs, bind recyclerView and emptyContainer,
 * and call play and updateEmptyState. play copies the list into OnlineConfig's queue when needed
 * and sends ACTION_PLAY to PlayerService. PlayerService's sticky events then come back through
 * PlaybackQueue to onEqualizerChange while the screen is started.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * What the song lists NostalgiaByKategori, NostalgiaByMyPlaylist and OfflineMusicActivity share:
 * a tap plays the songs through PlayerService, the list redraws when the playing song changes
 * (the sticky EqualizerEvent on PlaybackQueue), and home goes back.
 */
public abstract class SongListActivity extends AppCompatActivity {

    /**
     * Final, so subclasses refill this list in place rather than replace it; play copies from it.
     */
    protected final ArrayList<Song> songs = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected FrameLayout emptyContainer;

    /**
     * Plays the song at position, replacing the queue when another list (source) was playing, or
     * an earlier load of this list that no longer holds the song at its place.
     */
    protected void play(int position, String source) {
        // indexOf relies on Song.equals. Example: the queue holds this list's A, B, C and B
        // (position 1) is tapped; indexOf gives 1, so only queuePosition changes. After a reload
        // that moved B to position 0, the check fails and the queue is rebuilt.
        if (!OnlineConfig.queueSource.equals(source) || OnlineConfig.queue.indexOf(songs.get(position)) != position) {
            OnlineConfig.queue.clear();
            OnlineConfig.queue.addAll(songs);
            OnlineConfig.queueSource = source;
            // Tells PlayerService.play to post the replaced queue once.
            OnlineConfig.queueChanged = true;
        }
        // Set after the copy, so it indexes the list just copied.
        OnlineConfig.queuePosition = position;
        startService(new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_PLAY));
    }

    /**
     * With no song, the list gives way to the no-song view, which has no button.
     */
    protected void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls do not stack empty views.
            emptyContainer.removeAllViews();
            // Inflated without a parent, then added to emptyContainer below.
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.no_song));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    /**
     * Sticky, so the last EqualizerEvent is delivered on register and a list opened during
     * playback redraws at once. MAIN, because the handler touches views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        // The adapter may not be set yet when an early event arrives. The whole list is redrawn,
        // not just the rows of the old and new song.
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so hidden screens get no events and catch up
        // through the sticky one when shown again.
        PlaybackQueue.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
