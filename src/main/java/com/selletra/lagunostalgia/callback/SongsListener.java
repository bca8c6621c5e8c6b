/*
 * Callback delivering status, success and message strings with a list of EqualizerEvent objects,
 * plus onStart.
 */
package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.EqualizerEvent;

public interface SongsListener {
    void onSongsLoaded(String status, String success, String message, ArrayList<EqualizerEvent> albums);

    void onStart();
}
