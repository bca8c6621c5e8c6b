/*
 * Shows a paged three-column grid of artists fetched from the server, and opens an artist's albums
 * or an artist search on top of itself. onCreateView wires the grid, the scroll-driven paging and
 * the tap handling, then calls loadArtists for the first page; each later page is requested when
 * EndlessScrollListener reports the end of the list. loadArtists and its callback share the page,
 * loading, endReached and forceReload fields: a page that brings rows advances page and appends to
 * artists, and an empty one sets endReached. refreshList and updateEmptyState then choose between
 * the grid and a no-data, no-internet or server-error panel picked by emptyMessage. Remote config
 * is set up and fetched on each view creation, and its result is only logged.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ArtistsListener;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.offlinelist.ArtistAdapter;
import com.selletra.lagunostalgia.media.task.ArtistLoadTask;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    //RemoteConfig
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Used only as the tag of the remote config log line.
     */
    private String logTag = "RemoteConfigFragment";

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private OnlineHelper onlineUtils;

    private ArtistAdapter adapter;
    private ArrayList<Artist> artists;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * loading blocks a second scroll-triggered request while one is running; endReached stops
     * paging after an empty page; forceReload, once set by a scroll load, makes refreshList update
     * the existing adapter instead of building a new one.
     */
    private Boolean endReached = false, forceReload = false, loading = false;
    /**
     * Holds one of three string resources, and updateEmptyState compares it against them to pick
     * the panel layout, so it must be set from those same resources.
     */
    private String emptyMessage;
    /**
     * Next page to request; starts at 1 and grows only when a page brings rows, so a failed,
     * unauthorized or empty response leaves the same page to be asked for again.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        //REMOTE CONFIG
        initRemoteConfig();
        fetchRemoteConfig();

        // The listener opens the albums of the artist at the given position, adding AlbumFragment
        // over the current fragment with a back-stack entry so Back returns to this grid.
        onlineUtils = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(final int position, String type) {
                Fragment fragment = new AlbumFragment();
                Bundle bundle = new Bundle();
                // position indexes straight into artists, so grid positions must map one to one
                // onto the list.
                bundle.putSerializable("onlineitem", artists.get(position));
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // fragment open transition
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back-stack
                // depth; with no entries yet that is index 0, the first fragment added.
                fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));

                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();

                // The cast requires the host activity to be NostalgiaOnlineMain.
                NostalgiaOnlineMain activity = (NostalgiaOnlineMain) getActivity();
                activity.getSupportActionBar().setTitle(getString(R.string.albums));

            }
        });
        artists = new ArrayList<>();

        //content
        progressBar = view.findViewById(R.id.pb_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_cat);

        // Three columns; the lookup gives a progress row all three spans so it sits alone across
        // the width, and every other item one span.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isProgressPos(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps are handed to OnlineHelper.handleItemClick with the adapter position and an empty
        // type string.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onlineUtils.handleItemClick(position, "");
            }
        }));

        // The page argument here is the listener's own count and is not used; requests always use
        // the field page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay runs the load on the next pass of the main thread's message
                    // loop rather than inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading so refreshList appends through
                            // notifyDataSetChanged on the adapter already attached.
                            forceReload = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // First page: forceReload is still false here, so a successful result creates and attaches
        // the adapter.
        loadArtists();

        onlineUtils.initialize();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by the activity or another fragment, so only the search
        // item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // With collapse-action-view the search field folds back to its icon when closed.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves typing to the SearchView's default handling; the search
            // itself starts only on submit.
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is kept in the shared static OnlineConfig.searchText with spaces encoded,
            // so "old songs" is stored as "old%20songs".
            OnlineConfig.searchText = query.replace(" ", "%20");
            Fragment fragment = new SearchArtistsFragment();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Same hide-then-add pattern as opening albums, so Back returns to this grid.
            fragmentTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
            fragmentTransaction.addToBackStack(getString(R.string.search_artist));
            fragmentTransaction.commit();

            // true marks the submit as handled.
            return true;
        }
    };


    private void loadArtists() {
        // With no network no task is started and the no-internet panel is shown at once.
        if(onlineUtils.isNetworkAvailable()) {
            ArtistLoadTask artistLoadTask = new ArtistLoadTask(new ArtistsListener() {
                @Override
                public void onStart() {
                    // Only the first page blanks the screen and shows the central spinner; later
                    // pages keep the grid visible while they load.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onArtistsLoaded(String status, String success, String message, ArrayList<Artist> loadedArtists) {
                    // A null activity means the fragment was detached while the request ran, so no
                    // view or string resource is touched.
                    if(getActivity() != null) {
                        // Any status other than "1" is treated as a server error.
                        if (status.equals("1")) {
                            // A success of "-1" marks an unauthorized request. The list and page
                            // stay unchanged.
                            if (!success.equals("-1")) {
                                // An empty page ends paging; updateEmptyState shows the no-data
                                // panel only when nothing was loaded before, otherwise the grid
                                // stays.
                                if (loadedArtists.size() == 0) {
                                    endReached = true;
                                    emptyMessage = getString(R.string.no_artist);
                                    updateEmptyState();
                                } else {
                                    // Example: page 1 brings rows, page becomes 2, and the next
                                    // scroll to the end requests page 2.
                                    page += 1;
                                    artists.addAll(loadedArtists);
                                    refreshList();
                                }
                            } else {
                                onlineUtils.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs on every outcome, so loading is released and a later scroll can
                        // request again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, onlineUtils.getAPIRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null));
            // The request built for the current page goes to the task's constructor, and the page
            // number is also passed as the execute argument.
            artistLoadTask.execute(String.valueOf(page));
        } else {
            emptyMessage = getString(R.string.no_internet);
            updateEmptyState();
            // no request was made, so the next scroll may try again
            loading = false;
        }
    }

    private void refreshList() {
        // Before any scroll load a fresh adapter is built on artists, attached, and the grid made
        // visible; after one, the existing adapter is only told its data changed.
        if (!forceReload) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initRemoteConfig() {
        // Uses the app-wide remote config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetches are throttled to at most one per 3600 seconds, one hour; values from
        // R.xml.defaults apply until a fetch is activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    private void fetchRemoteConfig() {

        // fetchAndActivate completes with true only when newly fetched values were activated; the
        // listener is bound to the activity, so it is dropped when the activity stops.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(logTag, "Config params updated: " + updated);
                        }
                    }
                });

    }

    //tampilkan keterangan jika empty
    public void updateEmptyState() {
        // The empty branch reads emptyMessage, which every caller in this class sets before
        // reaching it with an empty list.
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated calls from stacking panels.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            // The layout follows which string emptyMessage matches: no data, no internet or server
            // error.
            if (emptyMessage.equals(getString(R.string.no_artist))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.no_internet))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(emptyMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = errorView.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);

            View btTryAgain = errorView.findViewById(R.id.btn_empty_try);
            // Try Again reruns loadArtists for the current page.
            btTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadArtists();
                }
            });
            emptyContainer.addView(errorView);
        }
    }

}
