/*
 * setUp wires the views, an OnlineHelper and a scroll listener, then loads page one. Every load
 * goes through the subclass's load, whose task calls pageStarted and pageLoaded back. The page
 * counter and the loading and endReached flags keep scroll loads to one request at a time and stop
 * them after an empty page. Results are appended to items, which the adapter shows, and showEmpty
 * switches between the list and the error view.
 */
package com.selletra.lagunostalgia.albums;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * What AlbumsFragment, SearchArtistsFragment and SearchSongsFragment share: the server's items,
 * page by page as the list is scrolled, and while none is shown the error view of the last
 * message, whose button tries again. A tap goes through OnlineHelper.handleItemClick to open.
 */
public abstract class PagedFragment<T> extends Fragment {

    protected final ArrayList<T> items = new ArrayList<>();
    protected RecyclerView.Adapter<?> adapter;
    protected RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    protected OnlineHelper onlineHelper;
    /**
     * This is the next page to request. It starts at 1 and grows only after a page with items, so
     * a failed page is requested again.
     */
    private int page = 1;
    /**
     * loading blocks scroll loads while a request is out; endReached blocks them after an empty
     * page, though the retry button still loads.
     */
    private boolean loading = false, endReached = false;

    /**
     * Titles the screen, finds the list's views in view and loads the first page.
     */
    protected void setUp(View view, String title, int progressId, int listId, LinearLayoutManager layoutManager) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        // This callback is how a tap reaches open: handleItemClick calls onActionError with the
        // position.
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                open(position);
            }
        });
        progressBar = view.findViewById(progressId);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(listId);
        recyclerView.setLayoutManager(layoutManager);
        // The listener's own page count is ignored; this class's page field decides which page
        // loads.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) loadPage();
            }
        });
        loadPage();
        onlineHelper.initialize();
    }

    /**
     * The tapped item, after OnlineHelper's interstitial.
     */
    protected abstract void open(int position);

    /**
     * Starts the task for the page; its listener calls pageStarted and pageLoaded.
     */
    protected abstract void load(int page);

    protected abstract RecyclerView.Adapter<?> newAdapter();

    /**
     * The message when the server has no (more) items.
     */
    protected abstract String noneFound();

    /**
     * A page was added to items, before the list redraws.
     */
    protected void pageAdded() {
    }

    private void loadPage() {
        // When offline, nothing is requested and loading stays false, so a later scroll or the
        // retry button can try again.
        if (!onlineHelper.isNetworkAvailable()) {
            showEmpty(getString(R.string.no_internet));
            return;
        }
        loading = true;
        load(page);
    }

    protected void pageStarted() {
        if (items.isEmpty()) progressBar.setVisibility(View.VISIBLE);
    }

    protected void pageLoaded(String status, String success, String message, ArrayList<T> result) {
        // A result that arrives after the fragment has left its activity is dropped, since
        // getString below needs that activity.
        if (getActivity() == null) return;
        progressBar.setVisibility(View.GONE);
        loading = false;
        // The cases are checked in order: a status other than "1" is a server error, success "-1"
        // is an unauthorised app shown as a dialog, an empty list means the end, and anything else
        // is a new page.
        if (!status.equals("1")) {
            showEmpty(getString(R.string.err_server));
        } else if (success.equals("-1")) {
            onlineHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
        } else if (result.isEmpty()) {
            endReached = true;
            showEmpty(noneFound());
        } else {
            page++;
            items.addAll(result);
            pageAdded();
            // The adapter is created on the first page that has items, after they are in items;
            // later pages only notify it.
            if (adapter == null) {
                adapter = newAdapter();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Null is passed only here, where items is never empty, so showEmpty returns before
            // reading the message.
            showEmpty(null);
        }
    }

    /**
     * With no item shown, the error view of the message, whose button tries again.
     */
    private void showEmpty(String message) {
        // While items are shown, the message is ignored and the list stays visible; for example, a
        // lost connection while scrolling to page 3 shows no error.
        boolean empty = items.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) return;
        emptyContainer.removeAllViews();
        // The layout is chosen by comparing the text itself: the no-internet and server-error
        // strings get their own layouts, and any other message gets the no-data one.
        int layout = message.equals(getString(R.string.no_internet)) ? R.layout.layout_err_internet
                : message.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata;
        View errorView = getLayoutInflater().inflate(layout, emptyContainer, false);
        ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(message);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage();
            }
        });
        emptyContainer.addView(errorView);
    }
}
