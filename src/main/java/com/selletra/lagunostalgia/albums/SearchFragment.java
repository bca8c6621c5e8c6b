/*
 * Runs an online search for songs, artists and albums and shows each kind in its own horizontal
 * list, with one banner ad above and below. onCreateView sets up Firebase Remote Config, the
 * banners, the lists and their tap handlers, then starts a search with the text stored in
 * OnlineConfig.searchText. Submitting a query from the action-bar SearchView stores new text
 * there, clears the three shared result lists and runs the search again. SearchTask reports back
 * through a MixedListener. The listener appends into those lists, rebuilds the adapters and calls
 * updateEmptyState, which shows the non-empty sections or one error view chosen by statusMessage.
 * Remote Config strings pick the ad network used for the banners and for routing taps through
 * OnlineHelper.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.offlinelist.AlbumAdapter;
import com.selletra.lagunostalgia.offlinelist.ArtistAdapter2;
import com.selletra.lagunostalgia.offlinelist.SongAdapter;
import com.selletra.lagunostalgia.music.asynctask.SearchTask;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.MixedListener;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The host activity must be a NostalgiaOnlineMain, because onCreateView casts getActivity() to it
 * to set the action bar title.
 */
public class SearchFragment extends Fragment {
    /**
     * Assigned by initRemoteConfig at the start of onCreateView, before any ad-network lookup
     * reads it.
     */
    private FirebaseRemoteConfig remoteConfig;

    //VARIABLE
    private String statusMessage;
    /**
     * Used only as the tag of the debug log written when a Remote Config fetch finishes.
     */
    private String logTag = "RemoteConfigFragment";
    //RECYCLER VIEW
    private RecyclerView songsRecycler;
    private RecyclerView artistsRecycler;
    private RecyclerView albumsRecycler;

    /**
     * These stay null until the first successful search result, so the query listener null-checks
     * them before notifying.
     */
    private SongAdapter songAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter albumAdapter;

    /**
     * Created once per view in onCreateView and reused for every search: results are appended with
     * addAll and removed with clear, never reassigned.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<EqualizerEvent> albums;

    //LINEAR LAYOUT
    private LinearLayout songsLayout;
    private LinearLayout artistsLayout;
    private LinearLayout albumsLayout;
    /**
     * Both containers always receive a banner from the same network, chosen in loadBannerAds.
     */
    private LinearLayout adContainerFirst;
    private LinearLayout adContainerSecond;
    //TEXT VIEW
    private TextView allSongsText;
    private TextView albumsText;
    private TextView artistsText;
    private TextView artistsTotalText;
    private TextView albumsTotalText;
    private TextView songsTotalText;
    /**
     * Wraps all three result sections; hidden when a search starts and shown again by
     * updateEmptyState when any list has items.
     */
    private LinearLayout searchLayout;
    private OnlineHelper onlineHelper;
    private CircularProgressBar progressBar;
    /**
     * Holds at most one error view at a time, because updateEmptyState removes all its children
     * before adding a new one.
     */
    private FrameLayout emptyContainer;
    private SearchView searchView;

    /**
     * Searches only on submit; typing alone does nothing.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The network check comes before any clearing, so when offline the previous results
            // stay on screen and only a toast appears.
            if (onlineHelper.isNetworkAvailable()) {
                // Only spaces are encoded, e.g. "old love song" becomes "old%20love%20song"; any
                // other character is stored unchanged in the static OnlineConfig.searchText that
                // loadSearchResults reads.
                OnlineConfig.searchText = query.replace(" ", "%20");
                // The result callback appends rather than replaces, so without these clears a new
                // search would be added after the previous results.
                songs.clear();
                artists.clear();
                albums.clear();
                // An adapter is null before the first successful result, hence each check.
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();
                if (albumAdapter != null)
                    albumAdapter.notifyDataSetChanged();
                if (artistAdapter != null)
                    artistAdapter.notifyDataSetChanged();
                loadSearchResults();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves text changes to the SearchView's default handling; no search
            // runs per keystroke.
            return false;
        }
    };

    /**
     * Reads the "inter_online_21" key once and adds a single touch listener that forwards the
     * tapped position to the matching OnlineHelper open method. Any other value adds no listener,
     * so album taps do nothing. Because this runs only in onCreateView, values activated later do
     * not change the routing until the view is created again.
     */
    private void setupAlbumClicks(final String[] urls) {
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork){
            case "fan":
                albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                // The albums string passed as the type is what onActionError
                                // compares against to pick the albums list for this position.
                                onlineHelper.openItemFan(position, getString(R.string.albums));
                            }
                        }));
                break;
            case "startapp":
                albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemStartApp(position, getString(R.string.albums));

                            }
                        }));
                break;
            case "admob":
                albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemAdmob(position, getString(R.string.albums));
                            }



                        }));
                break;
            case "iron":
                albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemIron(position, getString(R.string.albums));
                            }



                        }));
                break;
            case "applovin":
                albumsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemApplovin(position, getString(R.string.albums));
                            }



                        }));
                break;
            default:
                System.out.println("no match");
        }

    }

    /**
     * Same routing as setupAlbumClicks, driven by the same "inter_online_21" key, but for the
     * artist list. It tags each tap with the artist string so onActionError reads from the artists
     * list.
     */
    private void setupArtistClicks(final String[] urls) {
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork){
            case "fan":
                artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                // Each branch passes the artist string, matching the first check
                                // in onActionError.
                                onlineHelper.openItemFan(position, getString(R.string.artist));
                            }
                        }));
                break;
            case "startapp":
                artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemStartApp(position, getString(R.string.artist));
                            }



                        }));
                break;
            case "admob":
                artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemAdmob(position, getString(R.string.artist));
                            }



                        }));
                break;
            case "iron":
                artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemIron(position, getString(R.string.artist));
                            }



                        }));
                break;
            case "applovin":
                artistsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onlineHelper.openItemApplovin(position, getString(R.string.artist));
                            }



                        }));
                break;
            default:
                System.out.println("no match");
        }




    }

    /**
     * The fetch finishes asynchronously, so the lookups later in onCreateView can still read
     * earlier activated values or the XML defaults. Passing the activity ties the completion
     * listener to its lifecycle, and the result is only logged.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // updated is true only when newly fetched values were activated; a failed fetch is
                // silently ignored.
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }
    /**
     * Starts SearchTask only when a network is available; otherwise it records the no-internet
     * status and lets updateEmptyState decide what to show.
     */
    private void loadSearchResults() {
        if (onlineHelper.isNetworkAvailable()) {
            // The request is built by OnlineHelper with the "song_search" action, 1, and the
            // current OnlineConfig.searchText. The task calls onStart before the work and
            // onMixedResult with all three lists afterwards.
            new SearchTask(new MixedListener() {
                @Override
                public void onMixedResult(String result, ArrayList<Song> mSongs, ArrayList<Artist> mArtists, ArrayList<EqualizerEvent> mAlbums) {
                    // Skips all view and resource work when the fragment is no longer attached,
                    // since getString would then throw.
                    if (getActivity() != null) {
                        // "1" is the only result treated as success; any other string shows the
                        // server error view.
                        if (result.equals("1")) {
                            // Set before the results are added so that, if all three lists come
                            // back empty, updateEmptyState shows the no-data view.
                            statusMessage=getString(R.string.no_data);
                            songs.addAll(mSongs);
                            artists.addAll(mArtists);
                            albums.addAll(mAlbums);
                            // Counts are shown in parentheses, e.g. 4 artists gives "(4)".
                            albumsTotalText.setText("(" + albums.size() + ")");
                            artistsTotalText.setText("(" + artists.size() + ")");
                            songsTotalText.setText("(" + songs.size() + ")");
                            // A fresh adapter set is built after every successful search rather
                            // than notifying the existing ones.
                            setupAdapters();
                        } else {
                            statusMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                    }
                    // Runs even when the fragment is detached, so the spinner is always hidden
                    // once a result arrives.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    // Only songs is cleared here; artists and albums rely on the clear done in
                    // onQueryTextSubmit.
                    songs.clear();
                    // Both the error view and the results are hidden while the spinner shows, and
                    // updateEmptyState later re-shows one of them.
                    emptyContainer.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }, onlineHelper.getAPIRequest("song_search", 1, "", "", OnlineConfig.searchText, "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
        } else {
            // With no network, the no-internet view appears only if all lists are already empty;
            // otherwise the old results remain.
            statusMessage = getString(R.string.no_internet);
            updateEmptyState();

        }
    }

    /**
     * Reads "banner_online_21" and loads the same network into both containers. An unrecognized
     * value loads no banner at all.
     */
    private void loadBannerAds() {
        String adNetwork = remoteConfig.getString("banner_online_21");
        if (adNetwork.equals("admob")) {
            onlineHelper.loadAdmob(adContainerFirst);
            onlineHelper.loadAdmob(adContainerSecond);

        } else if (adNetwork.equals("fan")) {

            onlineHelper.loadFan(adContainerFirst);
            onlineHelper.loadFan(adContainerSecond);

        } else if (adNetwork.equals("iron")) {

            onlineHelper.loadIron(adContainerFirst);
            onlineHelper.loadIron(adContainerSecond);
        } else if (adNetwork.equals("applovin")) {

            onlineHelper.loadApplovin(adContainerFirst);
            onlineHelper.loadApplovin(adContainerSecond);
        } else if (adNetwork.equals("startapp")) {

            onlineHelper.loadStartApp(adContainerFirst);
            onlineHelper.loadStartApp(adContainerSecond);
        }
    }
    /**
     * Builds the three adapters over the shared lists and then refreshes the section visibility.
     */
    private void setupAdapters() {
        songAdapter = new SongAdapter(getActivity(), songs, new ItemListener() {
            @Override
            public void onItemClick(int position) {

                // Tapping a song replaces the global queue with the whole result list and starts
                // at the tapped index. For example, tapping the third of five songs sets
                // queuePosition to 2 with all five songs queued.
                OnlineConfig.isOnline = true;
                OnlineConfig.queue.clear();
                OnlineConfig.queue.addAll(songs);
                OnlineConfig.queueSource = getString(R.string.search);
                // The flag tells the player that the queue content was replaced, not just the
                // position.
                OnlineConfig.queueChanged = true;
                OnlineConfig.queuePosition = position;

                //call the service
                Intent intent = new Intent(getActivity(), PlayerService.class);
                // ACTION_PLAY starts playback in PlayerService from the queue state set just
                // above.
                intent.setAction(PlayerService.ACTION_PLAY);
                getActivity().startService(intent);
            }

            @Override
            public void onEmpty() {

            }
        });
        songsRecycler.setAdapter(songAdapter);

        // These adapters get no click listener; taps on these rows are handled by the touch
        // listeners added to the recyclers in onCreateView.
        artistAdapter = new ArtistAdapter2(artists);
        artistsRecycler.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter(albums);
        albumsRecycler.setAdapter(albumAdapter);
        // Needed here because onMixedResult's success path does not call updateEmptyState itself.
        updateEmptyState();
    }


    /**
     * Sets a minimum fetch interval of 3600 seconds (one hour), so fetches within that window use
     * cached values. R.xml.defaults supplies values until fetched ones are activated, and both
     * setters run asynchronously.
     */
    private void initRemoteConfig() {
        //remote config object
        remoteConfig = FirebaseRemoteConfig.getInstance();

        //remote config setting
        FirebaseRemoteConfigSettings.Builder remoteSetting = new FirebaseRemoteConfigSettings.Builder();
        remoteSetting.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings remoteConfigSettings = remoteSetting.build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        remoteConfig.setDefaultsAsync(R.xml.defaults);

    }
    /**
     * Called because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes the host's items so that only the search menu shows while this
        // fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // The search item collapses to an icon and expands into the SearchView when there is room
        // in the action bar.
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The SearchView is the action view declared for menu_search in R.menu.menu_search.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    /**
     * The order matters: Remote Config is set up before the banner and click lookups read it, the
     * lists exist before any search callback fills them, and the views are looked up before
     * loadSearchResults can touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.online_act_search, container, false);

        initRemoteConfig();
        fetchRemoteConfig();

        // Maps a position and a type string to an artist or album and opens NostalgiaByKategori
        // with its type, id and name. Any other type starts the activity with no extras.
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
                if (type.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    // The position indexes the current artists list, so it is only valid against
                    // the results currently shown.
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name", artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                }

                startActivity(intent);
            }
        });

        ((NostalgiaOnlineMain) getActivity()).getSupportActionBar().setTitle(getString(R.string.search));
        // Fresh lists per view; the listeners and adapters below all read these same instances.
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();
        //PASANG IKLAN
        adContainerFirst = rootView.findViewById(R.id.ll_adView);
        adContainerSecond = rootView.findViewById(R.id.ll_adView2);
        loadBannerAds();

        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.pb_search);

        /*ARTISTS*/
        artistsRecycler = rootView.findViewById(R.id.rv_search_artist);
        // All three lists scroll horizontally, each with its own layout manager, since a layout
        // manager cannot be shared between RecyclerViews.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(layoutManager);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter content
        // changes.
        artistsRecycler.setHasFixedSize(true);
        /*ALBUMS*/
        albumsRecycler = rootView.findViewById(R.id.rv_search_albums);
        LinearLayoutManager layoutManagerAlbums = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(layoutManagerAlbums);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);
        /*SONGS*/
        songsRecycler = rootView.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManagerSongs = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManagerSongs);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        // LAYOUTS
        searchLayout = rootView.findViewById(R.id.ll_search);
        songsLayout = rootView.findViewById(R.id.ll_search_song);
        artistsLayout = rootView.findViewById(R.id.ll_search_artist);
        albumsLayout = rootView.findViewById(R.id.ll_search_albums);

        /*COUNTERS AND LABELS*/
        artistsTotalText = rootView.findViewById(R.id.tv_search_artist_tot);
        albumsTotalText = rootView.findViewById(R.id.tv_search_albums_tot);
        songsTotalText = rootView.findViewById(R.id.tv_search_songs_tot);

        artistsText = rootView.findViewById(R.id.tv_search_artist);
        allSongsText = rootView.findViewById(R.id.tv_search_songs_all);
        albumsText = rootView.findViewById(R.id.tv_search_albums);

        /*ITEM CLICK LISTENERS*/
        setupArtistClicks(null);
        setupAlbumClicks(null);

        allSongsText.setOnClickListener(new View.OnClickListener() {
            // Show ALL songs
            @Override
            public void onClick(View view) {
                SearchSongsFragment searchSongsFragment = new SearchSongsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Hides the fragment whose index in the FragmentManager's list equals the back
                // stack count. For example, with no back stack entries it hides index 0, and after
                // one pushed page it hides index 1.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchSongsFragment, getString(R.string.search_songs));
                // Pushing the transaction lets Back remove the songs page and show the hidden one
                // again.
                fragmentTransaction.addToBackStack(getString(R.string.search_songs));
                fragmentTransaction.commit();
            }
        });

        artistsText.setOnClickListener(new View.OnClickListener() {
            // Show ALL artists
            @Override
            public void onClick(View view) {
                SearchArtistsFragment searchArtistsFragment = new SearchArtistsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Same hide-and-add pattern as the songs label, opening the full artist results.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchArtistsFragment, getString(R.string.search_artist));
                fragmentTransaction.addToBackStack(getString(R.string.search_artist));
                fragmentTransaction.commit();
            }
        });

        albumsText.setOnClickListener(new View.OnClickListener() {
            // Show ALL albums
            @Override
            public void onClick(View view) {
                SearchAlbumsFragment searchAlbumsFragment = new SearchAlbumsFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Same hide-and-add pattern, opening the full album results.
                fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                fragmentTransaction.add(R.id.fragment, searchAlbumsFragment, getString(R.string.search_albums));
                fragmentTransaction.addToBackStack(getString(R.string.search_albums));
                fragmentTransaction.commit();
            }
        });
        // The first search uses whatever OnlineConfig.searchText already holds when the view is
        // created.
        loadSearchResults();
        onlineHelper.initialize();
        // Without this, onCreateOptionsMenu would not be called and the search box would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Shows the found result sections, or an error view when nothing was found.
     */
    public void updateEmptyState() {
            // Any non-empty list shows the results wrapper, and each section is shown only if its
            // own list has items. With all three empty, an error layout chosen by statusMessage
            // goes into emptyContainer.
            if (songs.size() > 0 || albums.size() > 0 || artists.size() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                if (songs.size() > 0) {
                    songsLayout.setVisibility(View.VISIBLE);
                } else {
                    songsLayout.setVisibility(View.GONE);
                }

                if (artists.size() > 0) {
                    artistsLayout.setVisibility(View.VISIBLE);
                } else {
                    artistsLayout.setVisibility(View.GONE);
                }

                if (albums.size() > 0) {
                    albumsLayout.setVisibility(View.VISIBLE);
                } else {
                    albumsLayout.setVisibility(View.GONE);
                }
            } else {
                // Clearing before adding keeps only one error view, even after repeated retries.
                emptyContainer.setVisibility(View.VISIBLE);
                emptyContainer.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View emptyView = null;
                // statusMessage must equal one of these three strings for an error view to be
                // inflated.
                if (statusMessage.equals(getString(R.string.no_data))) {
                    emptyView = inflater.inflate(R.layout.layout_err_nodata, null);

                } else if (statusMessage.equals(getString(R.string.no_internet))) {
                    emptyView = inflater.inflate(R.layout.layout_err_internet, null);
                } else if (statusMessage.equals(getString(R.string.err_server))) {
                    emptyView = inflater.inflate(R.layout.layout_err_server, null);
                }

                TextView emptyMsg = emptyView.findViewById(R.id.tv_empty_msg);
                // The message text is the same status string that chose the layout.
                emptyMsg.setText(statusMessage);
                emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats the search with the current OnlineConfig.searchText,
                        // including the network check.
                        loadSearchResults();
                    }
                });
                emptyContainer.addView(emptyView);
            }
    }
}
