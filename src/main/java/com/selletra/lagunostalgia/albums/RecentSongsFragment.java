/*
 * Shows the recently played online songs as a searchable list and starts online playback when one
 * is tapped. onCreateView sets up Remote Config, builds the OnlineHelper whose callback fills the
 * shared OnlineConfig queue and starts PlayerService, then loads the songs on a background thread
 * and binds them to a SongListAdapter. The search menu filters that adapter once it exists.
 * Between onStart and onStop the fragment is registered on PlaybackQueue, so sticky equalizer
 * events refresh the rows.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Online fragment listing the recent songs
 */
public class RecentSongsFragment extends Fragment {

    /**
     * Stays null until the background load finishes, so the search listener and the event handler
     * check it before use.
     */
    private SongListAdapter adapter;
    private OnlineHelper onlineHelper;
    /**
     * One list is shared by the adapter and the play callback, which copies it into
     * OnlineConfig.queue, so positions in the adapter match positions in the queue.
     */
    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    /**
     * Marks the shared queue as built from this list. It is compared against
     * OnlineConfig.queueSource.
     */
    private String recentTag = "recent";
    private SongRepository songRepository;
    /**
     * Shown in place of recyclerView when the list is empty.
     */
    private FrameLayout emptyContainer;
    private SearchView searchView;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Fetch remote config from firebase remote config server
     */
    private void fetchRemoteConfig(){
        // The listener is tied to the activity and only logs whether fetched values were
        // activated. An unsuccessful task logs nothing.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean isUpdated = task.getResult();
                    Log.d(logTag, "Config params updated: " + isUpdated);
                }
            }
        });
    }

    /**
     * Configure Remote Config settings and defaults
     */
    private void configureRemoteConfig(){
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // A fetch within 3600 seconds (one hour) of the last one is served from the cache instead
        // of the server.
        builder.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSettings = builder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Values from this XML resource apply until fetched values are activated.
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Update Empty State Check
     */
    public void updateEmptyState(){
        if (songs.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking several copies of the no-data
            // layout.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewErr = inflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden, since nothing in this fragment would reload the list.
            viewErr.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(viewErr);
        }
    }

    // implement the query text listener
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null){
                // Filtering happens only while the search view is expanded, so change events
                // during collapse leave the list unfiltered.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submission to the SearchView's default handling. Filtering
            // already ran on each text change.
            return false;
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops any items already in the menu before the search menu is inflated, so only
        // its items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        // Remote Config
        configureRemoteConfig();
        fetchRemoteConfig();

        // Set has option menu search
        setHasOptionsMenu(true);

        songRepository = new SongRepository(getActivity());
        // The error callback doubles as the play action: position is the one to play in the recent
        // list.
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                // Marks playback as online before the service is started.
                OnlineConfig.isOnline = true;
                // set current queue, when it came from another source or from an earlier load of
                // this list that no longer holds the tapped song at its place
                if (!OnlineConfig.queueSource.equals(recentTag) || OnlineConfig.queue.indexOf(songs.get(position)) != position){
                    OnlineConfig.queue.clear();
                    OnlineConfig.queue.addAll(songs);
                    OnlineConfig.queueSource = recentTag;
                    // Set only when the queue contents were replaced, so a plain position change
                    // leaves it untouched.
                    OnlineConfig.queueChanged = true;
                }
                OnlineConfig.queuePosition = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                // The service is started with ACTION_PLAY after queue and queuePosition are set,
                // so both are in place when the intent is sent.
                getActivity().startService(intent);
            }
        });

        songs = new ArrayList<Song>();

        // Initialize Recycler View
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets RecyclerView skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Initialized before the load starts, so clicks reaching handleItemClick find the helper
        // ready.
        onlineHelper.initialize();

        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread and fills the list before any adapter exists, so no
                // adapter is notified here. OnlineConfig.recentLimit is passed as the limit.
                songs.addAll( songRepository.getRecentSongs(true, OnlineConfig.recentLimit));
                return null;
            }

            protected void onPostExecute(String result) {
                // If the fragment has been detached by the time the load ends, no adapter is made
                // and the views are left as they are.
                if (getActivity() != null){
                    adapter = new SongListAdapter(getActivity(), songs, new ItemListener() {
                        @Override
                        public void onItemClick(int pos) {
                            // The click position is passed on with an empty type string.
                            onlineHelper.handleItemClick(pos, "");
                        }

                        @Override
                        public void onEmpty() {

                        }
                    }, "online");
                    recyclerView.setAdapter(adapter);
                    // Runs only after the adapter is set, choosing between the list and the
                    // no-data view.
                    updateEmptyState();
                }
                super.onPostExecute(result);
            }
        }.execute();
        return view;
    }

    // Event Callback
    @Subscribe(threadMode = ThreadMode.MAIN,sticky=true)
    public void onEqualizerChange(EqualizerEvent event){
        // a sticky event can arrive before the songs are loaded
        if (adapter != null) {
            // Redraws the rows so they reflect the equalizer change.
            adapter.notifyDataSetChanged();
        }
        // Removing the sticky event keeps it from being delivered again the next time onStart
        // registers.
        PlaybackQueue.getInstance().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with the unregister in onStop, so events are received only while
        // the fragment is started.
        PlaybackQueue.getInstance().register(this);
    }

    @Override
    public void onStop() {
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }
}
