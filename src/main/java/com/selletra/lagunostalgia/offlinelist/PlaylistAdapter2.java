/*
 * Behaves exactly as ServerItemAdapter does. The two extra methods forward unchanged, so the
 * loading row is always the position just past the shown items.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;

import com.selletra.lagunostalgia.music.model.PlaylistItem;

import java.util.ArrayList;

/**
 * The server-playlist grid: a cell per playlist, then a loading row while more pages may come.
 * AlbumsFragment2 asks for the loading row under the names isFullSpan and hideLoadMore.
 */
public class PlaylistAdapter2 extends ServerItemAdapter<PlaylistItem> {

    public PlaylistAdapter2(Context context, ArrayList<PlaylistItem> playlists) {
        super(context, playlists);
    }

    public boolean isFullSpan(int position) {
        return isProgressPos(position);
    }

    public void hideLoadMore() {
        hideProgress();
    }
}
