/*
 * Lists songs from the server's all_songs request in a RecyclerView, one page at a time, and asks
 * for the next page as the user scrolls near the end. loadSongs runs a SongLoadTask for the
 * current page. A result either appends songs and advances page, or records a message that
 * showEmptyState turns into an error view with a retry button. During a scroll load, a null entry
 * at the end of songs stands for the loading row; the next request start or a missing network
 * removes it. The ErrorListener given to OnlineHelper copies the list into the shared OnlineConfig
 * queue and starts PlayerService, while search submits open SearchSongsFragment.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByCategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private OnlineHelper onlineManager;
    /**
     * Rows shown by the adapter. A trailing null marks the loading row while a scroll load is
     * pending.
     */
    private ArrayList<Song> songs;

    private SongListAdapter adapter;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Compared with OnlineConfig.queueSource to decide whether the shared playback queue was
     * built from this list.
     */
    private String category = "all";
    /**
     * Shown in the empty view, and also compared with string resources in showEmptyState to pick
     * which layout to inflate.
     */
    private String emptyMessage;
    /**
     * Next server page to request. It starts at 1 and rises only after a non-empty page arrives,
     * so an unauthorized or server-error result leaves the same page to be asked for again.
     */
    private int page = 1;
    /**
     * Set when the server returns an empty page; after that the scroll listener requests nothing
     * more.
     */
    private Boolean endReached = false;
    /**
     * Set before a scroll-triggered load. While true, loadSongs treats the last entry as the
     * loading row and showSongs only notifies the existing adapter.
     */
    private Boolean loadingMore = false;
    /**
     * Set when a scroll load starts and cleared when an attached result arrives or no request
     * could be made, so only one page request runs at a time.
     */
    private Boolean loading = false;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";


    /**
     * Fetched values may be reused for up to 3600 seconds (one hour) before a new fetch goes to
     * the server, and R.xml.defaults supplies values until a fetch succeeds.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Activates newly fetched values and logs whether they changed; a failed fetch is ignored.
     * Passing the activity scopes the listener to it, so it is removed when the activity stops.
     */
    private void fetchRemoteConfig(){
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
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
     * Requests the current page only when a network is available. Otherwise it drops any loading
     * row, clears loading and shows the no-internet view.
     */
    private void loadSongs() {
        if (onlineManager.isNetworkAvailable()) {
            // The request always names all_songs with the current page; category is not sent.
            new SongLoadTask(new SongListListener(){
                @Override
                public void onStart() {
                    if (loadingMore) {
                        // Removes the null loading row. Example: 20 songs plus the row make 21
                        // entries; removing index 20 leaves 20, so 20 is the removed row's
                        // position.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // The full-screen progress bar appears only while nothing is listed. Later
                    // pages keep the list visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSongListResult(String status, String success, String message, ArrayList<Song> serverSongs) {
                    // Skipped when the fragment is no longer attached, since getString and the
                    // views need an activity.
                    if (getActivity() != null) {
                        // "1" means the request succeeded. A success of "-1" means unauthorized,
                        // and message is then shown as the error detail.
                        if (status.equals("1")) {
                            if (success.equals("-1")) {
                                onlineManager.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else if (serverSongs.size() == 0) {
                                // An empty page ends paging. If earlier pages are listed,
                                // showEmptyState only keeps the list visible.
                                endReached = true;
                                emptyMessage = getString(R.string.no_song);
                                showEmptyState();
                            } else {
                                songs.addAll(serverSongs);
                                // A later page arrived while the playback queue was built from
                                // this list. The queue is refilled with every loaded song so it
                                // matches the list, and a blank Playlist is posted on
                                // PlaybackQueue.
                                if (loadingMore && OnlineConfig.queueSource.equals(category)) {
                                    OnlineConfig.queue.clear();
                                    OnlineConfig.queue.addAll(songs);
                                    try {
                                        PlaybackQueue.getInstance().post(new Playlist("", "", null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                page++;
                                showSongs();
                            }
                        } else {
                            // Any status other than "1" is treated as a server error.
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

            }, onlineManager.getAPIRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
            return;
        }
        // No request is made: the loading row goes and the next scroll may try again.
        if (loadingMore) {
            songs.remove(songs.size() - 1);
            adapter.notifyItemRemoved(songs.size());
        }
        loading = false;
        emptyMessage = getString(R.string.no_internet);
        showEmptyState();
    }

    /**
     * The first page creates the adapter, attaches it and calls showEmptyState to reveal the list.
     * Later pages only refresh the existing adapter.
     */
    private void showSongs() {
        if (!loadingMore) {
            adapter = new SongListAdapter(getActivity(), songs, new ItemListener() {
                @Override
                public void onEmpty() {
                }

                @Override
                public void onItemClick(int position) {
                    // Passes the tapped position, with an empty type string, to OnlineHelper.
                    onlineManager.handleItemClick(position, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first removes items added by the activity or other fragments, so only the
        // search item remains.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(queryListener);
    }

    /**
     * Typing does nothing; only a submitted query opens SearchSongsFragment.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the text is stored, e.g. "old love" becomes "old%20love";
            // other characters are stored as typed.
            OnlineConfig.searchText = query.replace(" ", "%20");
            SearchSongsFragment searchSongsFragment = new SearchSongsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's list equals the back stack count,
            // e.g. index 0 with an empty back stack, so the search screen is added over it.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, searchSongsFragment, getString(R.string.search));
            // Adding to the back stack lets Back reverse the transaction, removing the search
            // screen and showing the hidden fragment again.
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }
    };


    /**
     * Order matters: songs and the three views must exist before loadSongs, whose callbacks use
     * them. The adapter exists only after the first page arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_act_song_by_cat, container, false);
        initRemoteConfig();
        fetchRemoteConfig();
        // If the shared queue came from another source, it is replaced by this list and marked
        // changed. The callback then sets the position and tells PlayerService to play.
        onlineManager = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                OnlineConfig.isOnline = true;
                if (!OnlineConfig.queueSource.equals(category)) {
                    OnlineConfig.queue.clear();
                    OnlineConfig.queue.addAll(songs);
                    OnlineConfig.queueSource = category;
                    OnlineConfig.queueChanged = true;
                }
                OnlineConfig.queuePosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // EndlessScrollListener's own page argument is ignored; the fragment's page field picks
        // the request.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    loading = true;
                    // The null entry shows as the loading row until loadSongs removes it.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);
                    // A zero delay still posts the load to a later turn of the main thread, after
                    // this scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });
        loadSongs();
        onlineManager.initialize();
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * As a sticky subscriber, it also receives the last posted event on register. The list is
     * redrawn and the sticky event is removed, as LatestFragment does (posting it again would
     * deliver it to this subscriber again, without end).
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEqualizerChange(EqualizerEvent equalizerEvent) {
        // the sticky event can arrive before the first page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        PlaybackQueue.getInstance().removeStickyEvent(equalizerEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop, so equalizer events, including the sticky one delivered on register,
        // reach this fragment only while it is started.
        PlaybackQueue.getInstance().register(this);
    }

    @Override
    public void onStop() {
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * With songs, this only toggles visibility. Without songs, it rebuilds the empty container
     * from the layout matching emptyMessage and wires its retry button to loadSongs.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // Clears the previous error view so repeated calls do not stack layouts.
        emptyContainer.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View errorView = null;
        // Matching is by displayed text, so emptyMessage must equal one of these three strings.
        if (emptyMessage.equals(getString(R.string.no_song))) {
            errorView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
        } else if (emptyMessage.equals(getString(R.string.no_internet))) {
            errorView = layoutInflater.inflate(R.layout.layout_err_internet, null);
        } else if (emptyMessage.equals(getString(R.string.err_server))) {
            errorView = layoutInflater.inflate(R.layout.layout_err_server, null);
        }
        ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the same request with the current page and flags.
                loadSongs();
            }
        });
        emptyContainer.addView(errorView);
    }
}
