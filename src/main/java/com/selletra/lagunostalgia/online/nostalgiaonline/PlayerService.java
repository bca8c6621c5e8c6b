/*
 * A started, not bound, service driven by intents: each ACTION_* string in onStartCommand maps to
 * play, toggle, move, seek or stop on one static ExoPlayer. The queue lives in OnlineConfig, where
 * the song lists fill and position it before sending ACTION_PLAY; this service reads it and only
 * advances queuePosition. The player is built on the first play and kept until ACTION_STOP or
 * onDestroy releases it. Each play therefore swaps the media item of the same player, and the
 * player's listener is attached once.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

/**
 * Plays OnlineConfig.queue from queuePosition with ExoPlayer: a server song from its URL, a
 * downloaded or device song from its file. Each played song is recorded as recent; each change
 * is posted on PlaybackQueue (the playing song as a sticky EqualizerEvent, a replaced queue as a
 * Playlist) so the lists and the player panel redraw. At the end of a song the next one plays.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_TOGGLE = "action.ACTION_TOGGLE";
    public static final String ACTION_NEXT = "action.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "action.ACTION_PREVIOUS";
    // Seeks to the "seekto" extra, in milliseconds.
    public static final String ACTION_SEEKTO = "action.ACTION_SEEKTO";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /**
     * Static, so isPlaying() and other screens can read it without binding. It is null before the
     * first play and after release.
     */
    public static SimpleExoPlayer exoPlayer;
    private SongRepository repository;

    /**
     * True while a song plays, or is to play as soon as its audio is ready.
     */
    public static boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients reach the service only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new SongRepository(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action becomes "", which matches no case and does nothing.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case ACTION_PLAY:
                play();
                break;
            case ACTION_TOGGLE:
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                    // The same song is posted again so that subscribers redraw after the toggle.
                    postSong();
                }
                break;
            case ACTION_NEXT:
                move(1);
                break;
            case ACTION_PREVIOUS:
                move(-1);
                break;
            case ACTION_SEEKTO:
                // Without the extra, the player seeks to the start (0).
                if (exoPlayer != null) exoPlayer.seekTo(intent.getLongExtra("seekto", 0));
                break;
            case ACTION_STOP:
                // Release comes first, so the event posted next meets isPlaying() as false.
                release();
                postSong();
                stopSelf();
                break;
        }
        // Not sticky: if the process is killed, the service is not restarted to resume playback.
        return START_NOT_STICKY;
    }

    private void play() {
        // With an empty queue, as after OnlineHelper.onExit, nothing plays and nothing is posted.
        if (OnlineConfig.queue.isEmpty()) return;
        if (OnlineConfig.queueChanged) {
            OnlineConfig.queueChanged = false;
            // The Playlist with empty fields and no content only signals that the queue was
            // replaced. Because the flag is cleared first, it is posted once per replacement.
            PlaybackQueue.getInstance().post(new Playlist("", "", null));
        }
        // The player and its listener are made only once. Adding the listener again on every play
        // would call move(1) several times at each song end.
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // A finished song moves on, and move wraps around, so the queue repeats
                    // without end.
                    if (state == Player.STATE_ENDED) move(1);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A song that cannot be played leaves the player paused on it.
                    exoPlayer.setPlayWhenReady(false);
                    postSong();
                }
            });
        }
        // queuePosition must lie inside the queue; SongListActivity.play and move set it that way.
        Song song = OnlineConfig.queue.get(OnlineConfig.queuePosition);
        // setMediaItem replaces whatever was loaded, so the previous song stops here.
        exoPlayer.setMediaItem(MediaItem.fromUri(song.getFilePath()));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // The song is recorded when playback is asked for, not when it succeeds, so a song that
        // then fails still appears as recent.
        repository.addRecent(song);
        postSong();
    }

    /**
     * Plays the next (1) or previous (-1) song of the queue, wrapping at its ends.
     */
    private void move(int step) {
        int size = OnlineConfig.queue.size();
        if (size == 0) return;
        // Adding size keeps the left side non-negative, since Java's % keeps the sign of the
        // dividend. With 5 songs, position 0 and step -1 give (0-1+5)%5 = 4, and position 4 and
        // step 1 give 10%5 = 0.
        OnlineConfig.queuePosition = (OnlineConfig.queuePosition + step + size) % size;
        play();
    }

    private void postSong() {
        // Guards against a queue emptied or shortened since queuePosition was set; in that case
        // nothing is posted.
        if (OnlineConfig.queuePosition < OnlineConfig.queue.size()) {
            Song song = OnlineConfig.queue.get(OnlineConfig.queuePosition);
            // Sticky, so a screen that registers later gets the current song at once.
            PlaybackQueue.getInstance().postSticky(new EqualizerEvent(song.getId(), song.getTitle(), song.getImage(), song.getArtist()));
        }
    }

    private void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            // Setting it to null lets the next play() build a fresh player with its listener.
            exoPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Covers the system destroying the service without an ACTION_STOP.
        release();
        super.onDestroy();
    }
}
