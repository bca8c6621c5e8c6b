/*
 * Counts pages from the item count. On every scroll it checks whether the last visible row is
 * within THRESHOLD of the end, raises page only when the count has grown since the last raise, and
 * calls onLoadMore. The caller loads the first page itself; with no items, the listener never
 * fires.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list or grid is scrolled to within a few rows of its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int page = 1, previousTotal = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Called on each scroll while the end is near, so the caller keeps its own "loading" and
     * "end reached" state; page counts the pages shown so far plus the one asked for.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // A smaller count means the list was reset, as for a new search, so counting starts over.
        if (total < previousTotal) {
            page = 1;
            previousTotal = 0;
        }
        if (total > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            // Example: 20 rows with row 16 last visible gives 16 + 4 >= 20, and the count grew
            // from 0, so page becomes 2 and onLoadMore(2, 20) runs. Later scrolls with 20 rows
            // repeat onLoadMore(2, 20) until more rows arrive.
            if (total > previousTotal) {
                page++;
                previousTotal = total;
            }
            onLoadMore(page, total);
        }
    }
}
