/*
 * Runs one cleanup pass off the main thread: it lists the file names in the temp folder, walks the
 * SongRepository's downloads and removes each one whose id begins no file name, then posts the
 * listener's onComplete to the main looper. Each sync() call starts its own thread and its own
 * repository, so overlapping calls are not ordered against each other.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.CompleteListener;
import com.selletra.lagunostalgia.music.model.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * Brings the local store in line with the device: a download whose file is gone from
 * <external storage>/<app_name>/temp (where OnlineHelper.download saves it) is forgotten. Then the listener is told, on the main
 * thread.
 */
public class SyncHelper {

    private final Context context;
    private final CompleteListener listener;

    public SyncHelper(Context context, CompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SongRepository repository = new SongRepository(context);
                String[] files = new File(Environment.getExternalStorageDirectory(),
                        context.getString(R.string.app_name) + File.separator + "temp").list();
                // An unreadable folder (no storage permission) changes nothing.
                for (Song song : files == null ? new ArrayList<Song>() : repository.getDownloads()) {
                    boolean found = false;
                    for (int i = 0; i < files.length && !found; i++) {
                        // The dot after the id keeps id 1 from matching a file named 12.mp3 while
                        // still accepting 1.mp3 or 1.m4a; the loop stops at the first match.
                        found = files[i].startsWith(song.getId() + ".");
                    }
                    if (!found) repository.removeDownload(song.getId());
                }
                // Posted even when the folder could not be read or nothing was removed, so each
                // sync() ends in one onComplete.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        }).start();
    }
}
