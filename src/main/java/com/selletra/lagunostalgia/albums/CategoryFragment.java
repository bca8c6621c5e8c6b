/*
 * Shows a paged three-column grid of categories from the server, filters it locally from the
 * search box and opens the chosen category in NostalgiaByKategori. onCreateView wires the grid and
 * the scroll paging and loads the first page; the load callback advances page, appends to
 * categories and calls refreshList or updateEmptyState. loading, endReached, forceReload and page
 * are shared between the scroll listener and that callback. Reaching the end also asks the adapter
 * to hide its progress item, and typed search text goes to the adapter's filter rather than to
 * another screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.selletra.lagunostalgia.callback.AlbumsListener;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.music.model.Category;
import com.selletra.lagunostalgia.offlinelist.CategoryAdapter;
import com.selletra.lagunostalgia.media.task.CategoryLoadTask;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    //RemoteConfig
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Used only as the tag of the remote config log line.
     */
    private String logTag = "RemoteConfigFragment";

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private OnlineHelper onlineUtils;

    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Kept so the query listener can check whether the search box is open; reassigned each time
     * the menu is created.
     */
    private SearchView searchView;

    /**
     * loading blocks overlapping scroll loads, endReached stops paging after an empty page, and
     * forceReload switches refreshList from building an adapter to notifying the existing one.
     */
    private Boolean loading = false, endReached = false, forceReload = false;
    /**
     * Next page to request; it advances only when a page brings rows, so failures retry the same
     * page.
     */
    private int page = 1;
    /**
     * Must hold one of the three string resources updateEmptyState compares against to pick its
     * layout.
     */
    private String emptyMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        //REMOTE CONFIG
        initRemoteConfig();
        fetchRemoteConfig();


        // Starts NostalgiaByKategori with the categories label as type and the id and name of the
        // adapter's item at the position, so the item is read from the adapter, not from
        // categories.
        onlineUtils = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(final int position, String type) {
                Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        categories = new ArrayList<>();

        //content
        progressBar = view.findViewById(R.id.pb_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_cat);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A progress row takes all three columns; every category takes one.
                return adapter.isProgressPos(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Taps are passed to OnlineHelper.handleItemClick with the position and an empty type
        // string.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onlineUtils.handleItemClick(position, "");
            }
        }));

        // The listener's page argument is not used; loadCategories reads the field page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // After the end is reached, each further scroll to the bottom only asks the
                // adapter to hide its progress item.
                if (!endReached) {
                    if (!loading) {
                        loading = true;
                        // A zero delay defers the load to the next pass of the main thread's
                        // message loop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set before loading so the result is appended through the
                                // existing adapter.
                                forceReload = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    adapter.hideProgress();
                }
            }
        });

        // First page; forceReload is still false, so a non-empty result creates the adapter.
        loadCategories();


        onlineUtils.initialize();

        setHasOptionsMenu(true);

        return view;
    }


    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Clearing first removes other menu items so only search is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only once an adapter exists and while the search field is open; returning
            // true marks the change handled.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query){
            // Returning false lets the SearchView run its default submit action; filtering already
            // happened while typing.
            return false;
        }
    };

    private void initRemoteConfig() {
        // Uses the app-wide remote config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // At most one fetch per 3600 seconds, one hour; R.xml.defaults supplies values until one
        // is activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }

    private void fetchRemoteConfig() {

        // The listener is activity-scoped, so it is removed when the activity stops; the result is
        // only logged.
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


    private void loadCategories() {
        // With no network no task is created and the no-internet panel appears immediately.
        if(onlineUtils.isNetworkAvailable()) {
            CategoryLoadTask categoryLoadTask = new CategoryLoadTask(new AlbumsListener() {
                @Override
                public void onStart() {
                    // Only the first page hides everything and shows the central spinner.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onAlbumsLoaded(String status, String success, String message, ArrayList<Category> loadedCategories) {
                    // Skips all work if the fragment was detached while the request ran.
                    if(getActivity() != null) {
                        if (status.equals("1")) {
                            // A success of "-1" marks an unauthorized request. The list and page
                            // stay unchanged.
                            if (!success.equals("-1")) {
                                if (loadedCategories.size() == 0) {
                                    endReached = true;
                                    emptyMessage = getString(R.string.no_category);
                                    // When the very first page is empty, adapter is still null,
                                    // since only refreshList creates it; the catch absorbs that
                                    // failure so the empty panel is still shown.
                                    try {
                                        adapter.hideProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateEmptyState();
                                } else {
                                    // Example: a first page with rows moves page from 1 to 2 for
                                    // the next scroll.
                                    page += 1;
                                    categories.addAll(loadedCategories);
                                    refreshList();
                                }
                            } else {
                                onlineUtils.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // Runs whatever the outcome, so a later scroll is allowed to load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, onlineUtils.getAPIRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",null));
            // The page is carried both in the request built above and as the execute argument.
            categoryLoadTask.execute(String.valueOf(page));
        } else {
            emptyMessage = getString(R.string.no_internet);
            updateEmptyState();
            // no request was made, so the next scroll may try again
            loading = false;
        }
    }

    private void refreshList() {
        // Before any scroll load a new adapter is attached and the grid shown; afterwards the
        // existing adapter is only notified.
        if (!forceReload) {
            adapter = new CategoryAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyState() {
        // The empty branch relies on emptyMessage, which each caller here sets before it can be
        // reached with an empty list.
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing old views keeps repeated calls from stacking panels.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            // Picks no-data, no-internet or server-error layout by matching emptyMessage to its
            // string resource.
            if (emptyMessage.equals(getString(R.string.no_category))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.no_internet))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(emptyMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = errorView.findViewById(R.id.tv_empty_msg);
            msg.setText(emptyMessage);

            View btTryAgain = errorView.findViewById(R.id.btn_empty_try);
            // Try Again reruns loadCategories for the current page.
            btTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });
            emptyContainer.addView(errorView);
        }
    }

}
