package com.selletra.lagunostalgia.callback;

import java.util.ArrayList;

import com.selletra.lagunostalgia.music.model.EqualizerEvent;

/**
 * List callback: three strings arrive together with an EqualizerEvent list.
 */
public interface SongsListener {
    void onSongsLoaded(String str, String str2, String str3, ArrayList<EqualizerEvent> arrayList);

    void onStart();
}
