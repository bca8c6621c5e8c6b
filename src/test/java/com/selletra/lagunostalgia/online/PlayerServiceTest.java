/*
 * Drives PlayerService through start commands against the local song server and checks which
 * queued song plays, how play moves on and how it stops. The test fills the static queue in
 * OnlineConfig and starts the service. It then reads the playing song's id back from the sticky
 * EqualizerEvent that PlaybackQueue keeps. Between commands it runs the Robolectric main looper,
 * because the player reports readiness and the end of a song there. The server is started once for
 * the class and stopped after it.
 */
package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * PlayerService plays a queue of server songs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    private static void send(ServiceController<PlayerService> service, String action) {
        // Each call delivers one intent through onStartCommand with flags 0 and start id 1. Only
        // the action is set and no extras are added.
        service.withIntent(new Intent(action)).startCommand(0, 1);
    }

    private static String playing() {
        // Takes the id from the most recent sticky EqualizerEvent, so it expects the service to
        // have posted one already.
        return PlaybackQueue.getInstance().getStickyEvent(EqualizerEvent.class).getId();
    }

    @Test
    public void playsTheQueueFromItsPositionMovesAndStops() throws Exception {
        OnlineConfig.queue.clear();
        for (int i = 1; i <= 3; i++) {
            OnlineConfig.queue.add(new Song(String.valueOf(i), "Song " + i, "Artist", "Pop", "",
                    "http://127.0.0.1:8642/audio/song" + i + ".wav", "00:0" + (i + 1), "1", "1", "4.0"));
        }
        // Position 1 holds id "2", so play must start from the second song, not the first. The
        // flag tells the service the queue changed, and the service is expected to clear it.
        OnlineConfig.queuePosition = 1;
        OnlineConfig.queueChanged = true;
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();

        send(service, "action.ACTION_PLAY");
        assertTrue(PlayerService.isPlaying());
        assertEquals("2", playing());
        assertFalse(OnlineConfig.queueChanged);
        // Waits up to about five seconds of real time for the player to load the WAV. The "00:03"
        // in the song is only text: the 3000 ms asserted next comes from the player itself.
        for (int i = 0; i < 500 && PlayerService.exoPlayer.getPlaybackState() != Player.STATE_READY; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3000, PlayerService.exoPlayer.getDuration());
        assertEquals("2", new SongRepository(RuntimeEnvironment.getApplication()).getRecentSongs(true, "1").get(0).getId());

        // at the end of song 2 (3 s) song 3 plays
        for (int i = 0; i < 100 && OnlineConfig.queuePosition == 1; i++) {
            // idleFor moves the looper clock forward 200 ms on each pass, so up to 20 s of
            // playback time can pass before the loop gives up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertEquals("3", playing());
        send(service, "action.ACTION_NEXT");
        // Next from the last position, 2, is expected to wrap to id "1", and previous then goes
        // back to "3".
        assertEquals("1", playing());
        send(service, "action.ACTION_PREVIOUS");
        assertEquals("3", playing());
        send(service, "action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        send(service, "action.ACTION_STOP");
        // Stop is expected to release the static player and set it to null.
        assertNull(PlayerService.exoPlayer);
    }
}
