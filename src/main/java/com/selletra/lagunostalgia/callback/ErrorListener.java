/*
 * SongByCategoryFragment implements it to queue its songs and play from a position.
 */
package com.selletra.lagunostalgia.callback;

public interface ErrorListener {
    void onActionError(int position, String type);
}
