/*
 * Builds the drawer and toolbar, binds the player panel's views to one click listener, and draws
 * the panel from the shared queue. Playback is never driven directly: every button, seek and queue
 * tap becomes an Intent to PlayerService. The panel learns of changes through events on
 * PlaybackQueue, and it is registered for them only between onStart and onStop. The seek bar and
 * times are polled from PlayerService.exoPlayer every half second between onResume and onPause.
 * Callers use playSong, initOfflineState and updateOfflineViews to change the shared queue and
 * redraw it.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.navigation.NavigationView;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongAdapter;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * The frame of the online main screen (layout online_act_base): the drawer with its menu, the
 * toolbar as the action bar, content_frame for the screen, and the sliding player panel. The
 * panel shows the playing song of OnlineConfig.queue (title, artist, cover, times, favourite)
 * and the queue; its buttons send PlayerService's actions, and it redraws on PlaybackQueue's
 * events. With nothing queued the panel is hidden.
 */
public class BaseActivity extends AppCompatActivity {

    // A dialog over the screen; back dismisses it before anything else.
    public Dialog dialog;
    /**
     * Gives favourites and downloads; it is created in onCreate, so it is null before that.
     */
    public SongRepository dataHelper;
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    private TextView titleText, artistText, currentText, totalText;
    private ImageView coverImage;
    private Button playButton, favButton;
    private SeekBar seekBar;
    /**
     * Shows OnlineConfig.queue, so it must be notified whenever that shared list changes.
     */
    private SongAdapter queueAdapter;
    /**
     * Bound to the main looper, so the progress updater runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Moves the seek bar and the times along with the player while the screen is shown.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            SimpleExoPlayer player = PlayerService.exoPlayer;
            // Drawing is skipped while there is no player or its duration is not yet positive, but
            // the loop still reschedules itself.
            if (player != null && player.getDuration() > 0) {
                // Millisecond values are cast to int for the SeekBar; because max is the duration,
                // progress is a position in milliseconds.
                seekBar.setMax((int) player.getDuration());
                seekBar.setProgress((int) player.getCurrentPosition());
                currentText.setText(formatTime(player.getCurrentPosition()));
                totalText.setText(formatTime(player.getDuration()));
            }
            // Reposts itself every 500 ms, and only the removeCallbacks in onPause stops the loop.
            handler.postDelayed(this, 500);
        }
    };

    private final View.OnClickListener panelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Looked up once per click from queuePosition; it is null when the position lies
            // outside the queue.
            Song song = getPlayingSong();
            switch (view.getId()) {
                case R.id.btn_player_play:
                    // With no player yet, PLAY starts one from the queue position; otherwise
                    // TOGGLE pauses or resumes it.
                    sendAction(PlayerService.exoPlayer == null ? PlayerService.ACTION_PLAY : PlayerService.ACTION_TOGGLE);
                    break;
                case R.id.btn_player_next:
                    sendAction(PlayerService.ACTION_NEXT);
                    break;
                case R.id.btn_player_previous:
                    sendAction(PlayerService.ACTION_PREVIOUS);
                    break;
                case R.id.btn_player_fav:
                    if (song != null) {
                        if (dataHelper.isFavorite(song.getId())) {
                            dataHelper.removeFavorite(song.getId());
                        } else {
                            dataHelper.addFavorite(song);
                        }
                        // Redraws so that the favourite button's selected state follows the
                        // repository.
                        updatePanel();
                    }
                    break;
                case R.id.btn_player_report:
                    // ReportActivity reports the playing song of the queue.
                    if (song != null) {
                        startActivity(new Intent(BaseActivity.this, ReportActivity.class));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar, and syncState matches that icon to the
        // drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        dataHelper = new SongRepository(this);

        titleText = findViewById(R.id.tv_player_title);
        artistText = findViewById(R.id.tv_player_artist);
        currentText = findViewById(R.id.tv_player_current);
        totalText = findViewById(R.id.tv_player_total);
        coverImage = findViewById(R.id.iv_player_cover);
        playButton = findViewById(R.id.btn_player_play);
        favButton = findViewById(R.id.btn_player_fav);
        seekBar = findViewById(R.id.seekbar_player);
        // All five panel buttons share panelClick, which tells them apart by view id.
        for (int id : new int[]{R.id.btn_player_play, R.id.btn_player_next, R.id.btn_player_previous,
                R.id.btn_player_fav, R.id.btn_player_report}) {
            findViewById(id).setOnClickListener(panelClick);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only when the finger is lifted, sending the progress as a long under
                // "seekto". Because max is the duration, the progress is already in milliseconds.
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                intent.setAction(PlayerService.ACTION_SEEKTO);
                intent.putExtra("seekto", (long) bar.getProgress());
                startService(intent);
            }
        });

        // The queue: a tap plays that song.
        RecyclerView queueRecycler = findViewById(R.id.rv_player_queue);
        queueRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The shared OnlineConfig.queue is handed to the adapter, and the screen redraws it with
        // notifyDataSetChanged after that list changes.
        queueAdapter = new SongAdapter(this, OnlineConfig.queue, new ItemListener() {
            @Override
            public void onItemClick(int position) {
                // Only the position moves and the queue itself is kept; PLAY then starts from the
                // new position.
                OnlineConfig.queuePosition = position;
                sendAction(PlayerService.ACTION_PLAY);
            }

            @Override
            public void onEmpty() {
            }
        });
        queueRecycler.setAdapter(queueAdapter);
        // Hides the panel at once when nothing is queued.
        updatePanel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sticky song event redraws the panel; the queue may have changed meanwhile.
        PlaybackQueue.getInstance().register(this);
        queueAdapter.notifyDataSetChanged();
        updatePanel();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so bus events stop arriving while the screen is not
        // visible.
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the progress loop; since onPause removes it, one copy runs while the screen is
        // resumed.
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    /**
     * Sticky, so registering delivers the last posted EqualizerEvent at once. Its contents are
     * never read; it only triggers a redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSongChanged(EqualizerEvent event) {
        updatePanel();
    }

    /**
     * A Playlist event only signals that the queue list changed; its fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueChanged(Playlist event) {
        queueAdapter.notifyDataSetChanged();
    }

    private Song getPlayingSong() {
        // For example, queuePosition 2 with three queued songs gives the third song, while -1 or 3
        // gives null.
        int position = OnlineConfig.queuePosition;
        return position >= 0 && position < OnlineConfig.queue.size() ? OnlineConfig.queue.get(position) : null;
    }

    /**
     * Only the action is set and no extras are sent.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private static String formatTime(long millis) {
        // Minutes are not wrapped at 60: 125000 ms gives "02:05", and 3725000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }

    /**
     * Shows the playing song of the queue in the panel, or hides the panel when none is queued.
     */
    private void updatePanel() {
        Song song = getPlayingSong();
        if (song == null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            return;
        }
        // Only a hidden panel is brought up to collapsed, so an expanded panel stays expanded.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        SongAdapter.loadImage(coverImage, song.getImage());
        // The label follows PlayerService.isPlaying at the moment of the redraw.
        playButton.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play_pause);
        favButton.setSelected(dataHelper.isFavorite(song.getId()));
    }

    /**
     * Plays the song from the queue (it becomes the whole queue when it is not in it); source
     * names the list the queue was taken from.
     */
    public void playSong(Song song, String source) {
        // indexOf matches by Song.equals; a hit keeps the queue and only moves the position.
        int position = OnlineConfig.queue.indexOf(song);
        if (position < 0) {
            // For example, a song outside the queue makes the queue that one song at position 0.
            OnlineConfig.queue.clear();
            OnlineConfig.queue.add(song);
            position = 0;
        }
        OnlineConfig.queuePosition = position;
        OnlineConfig.queueSource = source;
        // Source, position and the changed flag are all set before the PLAY intent is sent.
        OnlineConfig.queueChanged = true;
        OnlineConfig.isOnline = true;
        sendAction(PlayerService.ACTION_PLAY);
    }

    /**
     * Without a network only downloaded songs can play: with nothing queued, the downloads become
     * the queue.
     */
    public void initOfflineState() {
        // A queue that already holds songs is left as it is, whether it is playing or not.
        if (OnlineConfig.queue.isEmpty()) {
            // If there are no downloads the queue stays empty, getPlayingSong returns null at
            // position 0, and updatePanel hides the panel.
            OnlineConfig.queue.addAll(dataHelper.getDownloads());
            OnlineConfig.queuePosition = 0;
            OnlineConfig.queueSource = "downloads";
            OnlineConfig.queueChanged = true;
            OnlineConfig.isOnline = false;
        }
    }

    /**
     * Redraws the panel and the queue for the offline state.
     */
    public void updateOfflineViews() {
        // After initOfflineState fills the queue, this shows the result in the queue list and the
        // panel.
        queueAdapter.notifyDataSetChanged();
        updatePanel();
    }

    /**
     * Whether the storage permission (downloads) is granted.
     */
    public Boolean checkStoragePermission() {
        // Only checks WRITE_EXTERNAL_STORAGE and never requests it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
