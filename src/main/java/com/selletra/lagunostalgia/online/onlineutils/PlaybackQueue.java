/*
 * Hands every caller the single app-wide default EventBus, so all posters and subscribers of the
 * online part meet on one bus.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus of the online part: PlayerService posts the playing song (EqualizerEvent, sticky) and
 * queue changes (Playlist) on it; the lists and the player panel subscribe.
 */
public class PlaybackQueue {

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
