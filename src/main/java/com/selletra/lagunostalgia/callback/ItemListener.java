/*
 * SongByCategoryFragment passes one to SongListAdapter; its onEmpty there does nothing.
 */
package com.selletra.lagunostalgia.callback;

public interface ItemListener {
    void onEmpty();

    void onItemClick(int position);
}
