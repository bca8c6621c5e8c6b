/*
 * Shows a two-column grid of playlists fetched page by page from the server, with live search
 * filtering and an error view that offers a retry. onCreateView sets up the grid and click and
 * scroll handling, then calls loadPlaylists, which runs a PlaylistFetchTask for the current page.
 * The task's listener appends results to the shared playlists list and calls showPlaylists, or
 * records an error and calls refreshEmptyView. The fields page, noMorePages, isPaging and
 * errorMessage carry paging and error state between these calls. Remote Config is set up and
 * fetched on view creation, and the result is only logged.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.GenreListener;
import com.selletra.lagunostalgia.music.model.PlaylistItem;
import com.selletra.lagunostalgia.offlinelist.PlaylistAdapter2;
import com.selletra.lagunostalgia.remote.task.PlaylistFetchTask;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByServerPlaylist;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment2 extends Fragment {
    /**
     * Next page number to request, starting at 1; it rises only after a non-empty page arrives, so
     * failed or empty replies leave it unchanged.
     */
    private int page = 1;
    /**
     * Becomes true once the server returns an empty page; the scroll listener then hides the
     * load-more item instead of fetching.
     */
    private Boolean noMorePages = false;
    /**
     * Set by the scroll listener before a later page loads; showPlaylists reads it to decide
     * between building the adapter and refreshing it.
     */
    private Boolean isPaging = false;
    private GridLayoutManager layoutManager;
    private OnlineHelper onlineHelper;
    private RecyclerView playlistRecycler;
    private FrameLayout emptyLayout;
    private CircularProgressBar loadingBar;
    /**
     * Holds the text of one of three string resources; refreshEmptyView compares it by text to
     * choose which error layout to show.
     */
    private String errorMessage;
    private PlaylistAdapter2 adapter;
    /**
     * Items from every page loaded so far, in arrival order; it is the list handed to the adapter
     * when the first page arrives.
     */
    private ArrayList<PlaylistItem> playlists;
    private SearchView searchView;

    private String logTag = "RemoteConfigFragment";
    private FirebaseRemoteConfig remoteConfig;


    /**
     * The listener is tied to the activity, so it is dropped when the activity stops; a failed
     * fetch is ignored, and a successful one only logs whether any values changed.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }


    /**
     * Must run before fetchRemoteConfig, which uses the remoteConfig field set here; the
     * 3600-second minimum interval allows at most one fetch per hour, and values fall back to the
     * XML defaults.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears anything already in the menu, so only the search item inflated below remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Shows the search item in the bar when there is room and lets it collapse back to an
        // icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Returning false on submit leaves submit handling to the SearchView; each text change filters
     * the adapter at once, but only while the view is expanded and after the first page has
     * created an adapter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null) {
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        initRemoteConfig();
        fetchRemoteConfig();

        // When OnlineHelper reports a position, opens the playlist screen for the adapter item
        // there, passing the playlist string as the type.
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int pos, String type) {
                Intent onlinePlaylistIntent = new Intent(getActivity(), NostalgiaByServerPlaylist.class);
                onlinePlaylistIntent.putExtra("type", getString(R.string.playlist));
                onlinePlaylistIntent.putExtra("onlineitem", adapter.getItem(pos));
                startActivity(onlinePlaylistIntent);
            }
        });

        playlists = new ArrayList<>();
        emptyLayout = view.findViewById(R.id.fl_empty);
        loadingBar = view.findViewById(R.id.pb_albums);
        playlistRecycler = view.findViewById(R.id.rv_albums);

        // Two columns; the span lookup gives full-span positions both columns and every other item
        // one.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span items take the whole row, others one column
                return adapter.isFullSpan(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        playlistRecycler.setLayoutManager(layoutManager);
        playlistRecycler.setItemAnimator(new DefaultItemAnimator());
        playlistRecycler.setHasFixedSize(true);
        playlistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every tap is passed to the helper with its adapter position and an empty second
                // argument.
                onlineHelper.handleItemClick(position, "");
            }
        }));
        // The listener's own page argument is ignored; the fragment's page field decides what is
        // requested next.
        playlistRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMorePages) {
                    // Posting with zero delay moves the load out of the scroll callback to a later
                    // turn of the main thread's message loop.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Must be set before loading so showPlaylists refreshes the existing
                            // adapter instead of building a new one.
                            isPaging = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    adapter.hideLoadMore();
                }
            }
        });
        loadPlaylists();
        onlineHelper.initialize();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Without a network, this sets the no-internet message and shows the error view; otherwise it
     * requests the "playlist" endpoint for the current page and passes that page number to the
     * task as a string.
     */
    private void loadPlaylists() {
        if (onlineHelper.isNetworkAvailable()) {
            String request = onlineHelper.getAPIRequest("playlist", page, "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "",
                    null);
            PlaylistFetchTask playlistFetcherTask = new PlaylistFetchTask(new GenreListener() {
                @Override
                public void onStart() {
                    // The spinner appears only while the list is empty, on the first load or a
                    // retry; later pages load with the grid still visible.
                    if (playlists.size() == 0) {
                        playlists.clear();
                        emptyLayout.setVisibility(View.GONE);
                        playlistRecycler.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGenreLoaded(String status, String success, String message, ArrayList<PlaylistItem> playlistItems) {
                    // A reply can arrive after the fragment has left its activity, when getString
                    // and the views can no longer be used, so such replies are dropped.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // A success of "-1" inside a reply of status "1" means unauthorised
                            // access and opens a dialog, not the empty view.
                            if (!success.equals("-1")) {
                                // An empty page marks the end of the data. For example, if page 3
                                // returns nothing, noMorePages becomes true and page stays at 3.
                                if (playlistItems.size() == 0) {
                                    noMorePages = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
                                    // The adapter is still null if the very first page comes back
                                    // empty, so this call is guarded.
                                    try {
                                        adapter.hideLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshEmptyView();
                                } else {
                                    // Advances only on a non-empty page, so after page 1 arrives
                                    // the next request asks for page 2.
                                    page++;
                                    playlists.addAll(playlistItems);
                                    showPlaylists();
                                }
                            } else {
                                onlineHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // Any status other than "1" is treated as a server error.
                            errorMessage = getString(R.string.err_server);
                            refreshEmptyView();
                        }
                        // The spinner is hidden after every reply that reaches this point,
                        // whatever the branch.
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }, request);
            playlistFetcherTask.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.no_internet);
            refreshEmptyView();
        }
    }

    private void showPlaylists() {
        // The first page creates the adapter, later pages only refresh it
        if (!isPaging) {
            adapter = new PlaylistAdapter2(getActivity(), playlists);
            playlistRecycler.setAdapter(adapter);
            refreshEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If any items are loaded, the grid stays visible whatever errorMessage holds, so a failed
     * later page keeps earlier results on screen. Otherwise this replaces the error view with the
     * layout that matches errorMessage, shows the message, and sets up a retry button.
     */
    public void refreshEmptyView() {
        if (playlists.size() > 0) {
            playlistRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            playlistRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Removes the previous error view so repeated failures do not stack views.
            emptyLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View wrapper;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                wrapper = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.no_internet))) {
                wrapper = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                wrapper = layoutInflater.inflate(R.layout.layout_err_server, null);
            } else {
                wrapper = null;
            }
            TextView txtEmpty = wrapper.findViewById(R.id.tv_empty_msg);
            txtEmpty.setText(errorMessage);
            // Retry calls loadPlaylists again with the same page and flags, so it requests the
            // page that failed.
            wrapper.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPlaylists();
                }
            });
            emptyLayout.addView(wrapper);
        }
    }
}
