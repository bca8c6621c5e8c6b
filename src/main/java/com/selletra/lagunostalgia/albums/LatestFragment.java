/*
 * Shows the server's "latest" songs as a paged list, with an empty or error panel, search
 * filtering, and a hand-off to the player service. onCreateView builds the views and starts the
 * first loadSongs call. An endless-scroll listener then asks for each following page. Every
 * non-empty response is appended to songs and bumps page; the first page builds the adapter and
 * later pages only notify it. Item taps go to OnlineHelper.handleItemClick, and its ErrorListener
 * callback copies songs into the shared OnlineConfig queue and starts PlayerService. Between
 * onStart and onStop the fragment is registered on the PlaybackQueue bus so equalizer events can
 * redraw the rows.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    /**
     * Tag compared with OnlineConfig.queueSource to tell whether the player queue came from this
     * list.
     */
    private String category = "lat";

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private SongListAdapter adapter;
    private ArrayList<Song> songs;
    private OnlineHelper onlineController;

    private String errorMessage;
    /**
     * Next page number sent with the "latest" request. It starts at 1 and is incremented only
     * after a page that returned songs, so an empty or failed page is asked for again.
     */
    private int page = 1;

    /**
     * Set once a page comes back with no songs; after that the scroll listener stops asking for
     * more.
     */
    private Boolean endReached = false;
    /**
     * False for the first request and set true by the scroll listener before each later one, and
     * nothing here sets it back. It decides whether refreshAdapter builds a new adapter or only
     * notifies it, and whether the player queue is resynced.
     */
    private Boolean loadMore = false;
    /**
     * Stops page requests from overlapping. It is set on scroll and cleared when a response is
     * handled while the fragment is attached, or when no request could be made without network.
     */
    private Boolean loading = false;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Must run before fetchRemoteConfig, which dereferences the remoteConfig field assigned here.
     * It sets a one-hour (3600 s) minimum fetch interval and the defaults from R.xml.defaults;
     * both calls are asynchronous.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);

        FirebaseRemoteConfigSettings configSettings = remoteConfigSettings.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    private void fetchRemoteConfig() {
        // The listener is tied to the activity, so it is dropped when the activity stops. The
        // Boolean result is true when newly fetched values were activated; here it is only logged.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if(task.isSuccessful()){
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * Without network nothing is requested and the no-internet panel is shown. Otherwise a
     * SongLoadTask is built for the current page, and its listener updates the list on start and
     * on result.
     */
    private void loadSongs() {

        if (onlineController.isNetworkAvailable()) {
            SongLoadTask songLoadTask = new SongLoadTask(new SongListListener() {
                @Override
                public void onStart() {
                    // The spinner replaces the list only while nothing has been loaded yet, so
                    // fetching later pages leaves the visible rows in place.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSongListResult(String status, String requestResult, String errMessage, ArrayList<Song> serverSongs) {

                    // A null activity means the fragment is detached, so no views are touched and
                    // getString, which needs a context, is not called.
                    if (getActivity() != null) {
                        // Status "1" counts as a server success. A requestResult of "-1" leads to
                        // the unauthorized-access dialog instead of any list change.
                        if (status.equals("1")) {
                            if (!requestResult.equals("-1")) {
                                if (serverSongs.size() == 0) {
                                    endReached = true;
                                    errorMessage = getString(R.string.no_song);
                                    updateEmptyState();
                                } else {
                                    songs.addAll(serverSongs);

                                    // Keep the player queue in step when this list is the one playing
                                    if (loadMore) {
                                        if (OnlineConfig.queueSource.equals(category)) {
                                            OnlineConfig.queue.clear();
                                            OnlineConfig.queue.addAll(songs);

                                            try {
                                                // Posts a Playlist with empty fields on the
                                                // PlaybackQueue bus after the queue is rebuilt. Any
                                                // exception from posting is only printed, and the
                                                // load carries on.
                                                PlaybackQueue.getInstance().post(new Playlist("", "", null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // For example, page 1 returns 20 songs, so songs holds 20 and
                                    // the next scroll requests page 2.
                                    page++;
                                    refreshAdapter();
                                }
                            } else {
                                onlineController.showErrorDialog(getString(R.string.error_unauth_access), errMessage);
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }
            }, onlineController.getAPIRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            songLoadTask.execute();
        } else {
            errorMessage = getString(R.string.no_internet);
            updateEmptyState();
            // no request was made, so the next scroll may try again
            loading = false;
        }
    }

    /**
     * On the first load an adapter is created over songs and set on the RecyclerView. Taps are
     * passed to OnlineHelper with an empty type, and onEmpty does nothing. Later pages only call
     * notifyDataSetChanged on that adapter.
     */
    private void refreshAdapter() {
        if (!loadMore) {
            adapter = new SongListAdapter(getActivity(), songs, new ItemListener() {
                @Override
                public void onItemClick(int position) {
                    onlineController.handleItemClick(position, "");
                }

                @Override
                public void onEmpty() {
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The error layout is chosen by comparing errorMessage with three strings, so errorMessage
     * must hold one of them whenever songs is empty. removeAllViews stops panels from piling up
     * when this runs more than once.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            if (errorMessage.equals(getString(R.string.no_song))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.no_internet))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = view.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before adding the search item, so only this
        // fragment's search action is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: remoteConfig is set up before it is fetched, and songs and the
        // views exist before loadSongs uses them.
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        setupRemoteConfig();
        fetchRemoteConfig();

        onlineController = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                // For example, if another category was playing and item 3 is tapped, the queue
                // becomes a copy of songs, queueSource becomes "lat", queueChanged is set and
                // queuePosition is 3. After that, PlayerService receives ACTION_PLAY.
                OnlineConfig.isOnline = true;

                // Hand this list to the player when another category was playing
                if (!OnlineConfig.queueSource.equals(category)) {
                    OnlineConfig.queue.clear();
                    OnlineConfig.queue.addAll(songs);
                    OnlineConfig.queueSource = category;
                    OnlineConfig.queueChanged = true;
                }

                // Indexes OnlineConfig.queue, which mirrors songs whenever this list is the one
                // playing.
                OnlineConfig.queuePosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        recyclerView = view.findViewById(R.id.rv_latest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = view.findViewById(R.id.fl_empty);

        // The page argument passed to onLoadMore is ignored; the page field is used instead.
        // loading is set right away, so repeated scroll callbacks cannot queue a second request
        // before the posted runnable runs.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay still runs loadMore and loadSongs on a later turn of the main
                    // loop, not inside the scroll callback.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadMore = true;
                                    loadSongs();
                                }
                            },
                            0);
                }
            }
        });

        // First request: loadMore is still false, so a successful result builds the adapter.
        loadSongs();
        onlineController.initialize();
        
        return view;
    }

    /**
     * The event is sticky, so a copy posted before registration is still delivered. Removing it
     * afterwards stops it being delivered again on the next registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        // the sticky event can arrive before the first page has built the adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        PlaybackQueue.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so bus events reach this fragment only while it is
        // started.
        PlaybackQueue.getInstance().register(this);
    }

    @Override
    public void onStop() {
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Filtering runs only once an adapter exists and the search view is expanded. Returning true
     * marks text changes as handled. Returning false on submit leaves submission to the
     * SearchView's default behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (null != adapter && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };
}
