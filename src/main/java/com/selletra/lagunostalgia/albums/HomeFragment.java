/*
 * Builds the online home screen and routes taps on its items. On creation it sets up remote config
 * and the online helper, then runs a home data task. The task's callback appends banners, albums,
 * artists and trending songs from the server, plus recent songs from the local repository, and
 * then binds the adapters. Item taps go through the helper's open method for the ad network named
 * in remote config, and come back through the ErrorListener set in onCreateView. That listener
 * either rebuilds the shared OnlineConfig queue and starts PlayerService, or opens another screen,
 * using the same lists the load filled.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.music.task.HomeDataLoadTask;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.music.model.BannerItem;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.AlbumAdapter;
import com.selletra.lagunostalgia.offlinelist.ArtistAdapter2;
import com.selletra.lagunostalgia.offlinelist.BannerPagerAdapter;
import com.selletra.lagunostalgia.offlinelist.SongAdapter;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.HomeListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.online.nostalgiaonline.BaseActivity;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The host activity is cast to BaseActivity when the first song plays and to NostalgiaOnlineMain
 * when the action bar is retitled, so it must be both. It must also hold the container with id
 * fragment, where the pushed screens are added.
 */
public class HomeFragment extends Fragment {
    /**
     * Read once per successful load to fill the recent section, and built in onCreateView from the
     * activity.
     */
    private SongRepository songRepository;
    private String emptyMessage;
    /**
     * Two banner slots. showBannerAds fills both with ads from the same network.
     */
    private LinearLayout adContainer;
    private LinearLayout adContainer2;
    /**
     * Shared Firebase instance. Its key banner_online_21 picks the network for the banners, and
     * inter_online_21 picks the one used for item taps.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * The five lists below are created empty in onCreateView and are only appended to. The
     * adapters are built on these same objects, and onActionError indexes them with the tapped
     * position, so an adapter position points straight into the matching list here.
     */
    private ArrayList<BannerItem> bannerItems;
    private ArrayList<Artist> artistItems;
    private ArrayList<EqualizerEvent> albumItems;
    private ArrayList<Song> trendingSongs;
    private ArrayList<Song> recentSongs;
    /**
     * Set to "trend" or "recent" when a song is tapped, and compared with OnlineConfig.queueSource
     * to decide whether the shared queue must be rebuilt. Starts empty.
     */
    private String currentCategory = "";
    private BannerPagerAdapter bannerAdapter;
    private ArtistAdapter2 artistAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Rebuilt on each successful load by setupSongsList and setupRecentList, each with a click
     * listener tied to one ad network.
     */
    private SongAdapter songsAdapter, recentAdapter;
    private CircularProgressBar loadingBar;
    private FrameLayout emptyContainer;
    /**
     * homeContainer wraps every section. updateSectionVisibility toggles the other four one by
     * one.
     */
    private LinearLayout homeContainer, trendingContainer, artistContainer, albumsContainer, recentContainer;
    private EnchantedViewPager bannerPager;
    private RecyclerView artistRecycler, albumRecycler, songRecycler, recentRecycler;
    /**
     * The see-all links, wired in onCreateView to open a full list screen or to switch the bottom
     * tab.
     */
    private TextView artistMoreText, songsMoreText, albumsMoreText, recentMoreText;
    private String logTag = "RemoteConfigFragment";
    /**
     * Handles the network check, the API request, the ad loading and the ad-gated opening of
     * items. Every item tap ends up in its ErrorListener.
     */
    private OnlineHelper onlineController;

    /**
     * fetchAndActivate is asynchronous, so values read right after this call may still be the
     * defaults or the values activated last time. The listener is bound to the activity, and it
     * only logs whether new values were activated. A failed fetch logs nothing.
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
     * A section shows only when it has enough rows. Recent needs at least 3 songs, and each of the
     * others needs at least 1. For example, 2 recent songs and 1 trending song hide the recent
     * block but show trending. The banner pager is not toggled here.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3) {
            recentContainer.setVisibility(View.GONE);
        } else {
            recentContainer.setVisibility(View.VISIBLE);
        }
        if (trendingSongs.size() == 0) {
            trendingContainer.setVisibility(View.GONE);
        } else {
            trendingContainer.setVisibility(View.VISIBLE);
        }
        if (artistItems.size() == 0) {
            artistContainer.setVisibility(View.GONE);
        } else {
            artistContainer.setVisibility(View.VISIBLE);
        }
        if (albumItems.size() == 0) {
            albumsContainer.setVisibility(View.GONE);
        } else {
            albumsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without network it shows the error view at once and sends no request. With network it runs
     * HomeDataLoadTask, whose listener first switches to the loading state and then either fills
     * the screen or shows the error view. The request comes from getAPIRequest with "home", 0 and
     * otherwise empty or null arguments.
     */
    private void loadHomeData() {
        if (onlineController.isNetworkAvailable()) {
            HomeDataLoadTask homeDataLoadTask = new HomeDataLoadTask(new HomeListener() {
                @Override
                public void onStart() {
                    // Hides both end states so only the spinner shows while the request runs. This
                    // also covers a retry from the error view, where emptyContainer was visible.
                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHomeLoaded(String status, ArrayList<BannerItem> newBanner, ArrayList<EqualizerEvent> newAlbums,
                                         ArrayList<Artist> newArtists, ArrayList<Song> newSongs) {
                    // The callback can arrive after the fragment has left its activity. In that
                    // case every view and list step is skipped, because getString and the casts
                    // below need an attached activity.
                    if (getActivity() != null) {
                        // Only status "1" fills the screen. Any other status leaves homeContainer
                        // hidden and shows the error view with its retry.
                        if (status.equals("1")) {
                            // addAll appends to the lists created in onCreateView, and the
                            // adapters below are then built on them.
                            bannerItems.addAll(newBanner);
                            albumItems.addAll(newAlbums);
                            artistItems.addAll(newArtists);
                            trendingSongs.addAll(newSongs);
                            // Recent songs come from songRepository, not from the server response.
                            recentSongs.addAll(songRepository.getRecentSongs(true, "15"));
                            // Start the player with the trending songs when nothing is queued yet.
                            if (OnlineConfig.queue.size() == 0 && newSongs.size() > 0) {
                                // Only the queue contents are set here and queueSource is left
                                // unchanged. A later trending tap therefore still clears and
                                // refills the queue, unless the source was already "trend".
                                OnlineConfig.queue.addAll(newSongs);
                                ((BaseActivity) getActivity()).playSong(OnlineConfig.queue.get(0), "home");
                            }
                            // Runs after the lists are filled, so it checks the loaded counts.
                            updateSectionVisibility();
                            // Each successful load creates fresh adapters over the same backing
                            // lists.
                            bannerAdapter = new BannerPagerAdapter(getActivity(), bannerItems);
                            bannerPager.setAdapter(bannerAdapter);
                            // When the banner count is above 2, the pager opens on index 1
                            // instead of 0.
                            if(bannerAdapter.getCount() > 2) {
                                bannerPager.setCurrentItem(1);
                            }
                            artistAdapter = new ArtistAdapter2(artistItems);
                            artistRecycler.setAdapter(artistAdapter);
                            // Both list setups read inter_online_21 at this moment. If the value
                            // matches none of the five network names, no adapter is set and that
                            // list stays blank.
                            setupSongsList(null);
                            setupRecentList(null);
                            albumAdapter = new AlbumAdapter(albumItems);
                            albumRecycler.setAdapter(albumAdapter);
                            // Shown only after every adapter is bound, so the sections never
                            // appear half filled.
                            homeContainer.setVisibility(View.VISIBLE);
                            emptyMessage = getString(R.string.no_artist);
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        // The spinner is hidden in both branches.
                        loadingBar.setVisibility(View.GONE);
                    }
                    // Runs after either outcome, success or error, outside the activity check.
                    showBannerAds();
                }
            }, onlineController.getAPIRequest("home", 0, "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", null));
            homeDataLoadTask.execute();
        } else {
            // emptyContainer holds the no-internet layout added in onCreateView, and its retry
            // button calls this method again.
            emptyContainer.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    // The ad network for the banners is picked by remote config.
    private void showBannerAds() {
        // getString returns the activated value, or the default from R.xml.defaults if none is
        // active. Any value other than the five names loads no ad in either slot.
        String adNetwork = remoteConfig.getString("banner_online_21");
        if (adNetwork.equals("admob")) {
            onlineController.loadAdmob(adContainer);
            onlineController.loadAdmob(adContainer2);
        } else if (adNetwork.equals("fan")) {
            onlineController.loadFan(adContainer);
            onlineController.loadFan(adContainer2);
        } else if (adNetwork.equals("iron")) {
            onlineController.loadIron(adContainer);
            onlineController.loadIron(adContainer2);
        } else if (adNetwork.equals("applovin")) {
            onlineController.loadApplovin(adContainer);
            onlineController.loadApplovin(adContainer2);
        } else if (adNetwork.equals("startapp")) {
            onlineController.loadStartApp(adContainer);
            onlineController.loadStartApp(adContainer2);
        }
    }

    /**
     * With a minimum fetch interval of 3600 seconds, fetchAndActivate reuses cached values when
     * the last fetch was less than an hour ago. Defaults come from R.xml.defaults, so reads return
     * a value before the first fetch finishes. Neither setter is awaited.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builderSetting = new FirebaseRemoteConfigSettings.Builder();
        builderSetting.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(builderSetting.build());
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    // Item clicks go through the interstitial flow of the network picked by remote config.
    private void setupAlbumClicks(String[] ints) {
        // The network is read once, when the listener is attached, so a later config update does
        // not change the listener already on the recycler. The cases differ only in which
        // OnlineHelper method they call. The category R.string.albums sends onActionError to the
        // category activity.
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork) {
            case "admob":
                albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemAdmob(position, getString(R.string.albums));
                    }
                }));
                break;
            case "fan":
                albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemFan(position, getString(R.string.albums));
                    }
                }));
                break;
            case "startapp":
                albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemStartApp(position, getString(R.string.albums));
                    }
                }));
                break;
            case "iron":
                albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemIron(position, getString(R.string.albums));
                    }
                }));
                break;
            case "applovin":
                albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemApplovin(position, getString(R.string.albums));
                    }
                }));
                break;
            default:
                // With an unmatched value no touch listener is attached, so album taps do nothing.
                System.out.println("no match");
                break;
        }
    }

    private void setupArtistClicks(String[] ints) {
        // Follows the same pattern as setupAlbumClicks but passes R.string.artist as the category.
        // onActionError turns that into an AlbumFragment for the tapped artist.
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork) {
            case "admob":
                artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemAdmob(position, getString(R.string.artist));
                    }
                }));
                break;
            case "fan":
                artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemFan(position, getString(R.string.artist));
                    }
                }));
                break;
            case "startapp":
                artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemStartApp(position, getString(R.string.artist));
                    }
                }));
                break;
            case "iron":
                artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemIron(position, getString(R.string.artist));
                    }
                }));
                break;
            case "applovin":
                artistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onlineController.openItemApplovin(position, getString(R.string.artist));
                    }
                }));
                break;
            default:
                // With an unmatched value artist taps do nothing, as no listener is attached.
                System.out.println("no match");
                break;
        }
    }

    private void setupRecentList(String[] ints) {
        // Unlike the album and artist lists, taps here go through SongAdapter's ItemListener and
        // check the network first. When offline, a toast shows and neither an ad nor playback
        // starts. The category R.string.recent makes onActionError build the queue from
        // recentSongs.
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork) {
            case "admob":
                recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemAdmob(position, getString(R.string.recent));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // onEmpty has no body, so an empty-list report from the adapter changes
                    // nothing on this screen.
                    @Override
                    public void onEmpty() {

                    }
                });
                recentRecycler.setAdapter(recentAdapter);
                break;
            case "fan":
                recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemFan(position, getString(R.string.recent));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                recentRecycler.setAdapter(recentAdapter);
                break;
            case "startapp":
                recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemStartApp(position, getString(R.string.recent));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                recentRecycler.setAdapter(recentAdapter);
                break;
            case "iron":
                recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemIron(position, getString(R.string.recent));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                recentRecycler.setAdapter(recentAdapter);
                break;
            case "applovin":
                recentAdapter = new SongAdapter(getActivity(), recentSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemApplovin(position, getString(R.string.recent));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                recentRecycler.setAdapter(recentAdapter);
                break;
            default:
                // With an unmatched value recentAdapter is not replaced, and on a first load
                // recentRecycler has no adapter.
                System.out.println("no match");
                break;
        }
    }

    private void setupSongsList(String[] ints) {
        // Works like setupRecentList but over trendingSongs, with R.string.songs as the category.
        // onActionError sends that to playback with "trend" as the queue source.
        String adNetwork = remoteConfig.getString("inter_online_21");
        switch (adNetwork) {
            case "admob":
                songsAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemAdmob(position, getString(R.string.songs));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                songRecycler.setAdapter(songsAdapter);
                break;
            case "fan":
                songsAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemFan(position, getString(R.string.songs));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                songRecycler.setAdapter(songsAdapter);
                break;
            case "startapp":
                songsAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemStartApp(position, getString(R.string.songs));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                songRecycler.setAdapter(songsAdapter);
                break;
            case "iron":
                songsAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemIron(position, getString(R.string.songs));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                songRecycler.setAdapter(songsAdapter);
                break;
            case "applovin":
                songsAdapter = new SongAdapter(getActivity(), trendingSongs, new ItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (onlineController.isNetworkAvailable()) {
                            onlineController.openItemApplovin(position, getString(R.string.songs));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
                songRecycler.setAdapter(songsAdapter);
                break;
            default:
                // With an unmatched value songsAdapter is not replaced, and on a first load
                // songRecycler has no adapter.
                System.out.println("no match");
                break;
        }
    }

    /**
     * Only a submitted query does anything. A text change returns false, so SearchView keeps its
     * default behaviour while typing.
     */
    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is stored in OnlineConfig for SearchFragment, so
            // "old songs" becomes "old%20songs". Every other character is left as typed.
            OnlineConfig.searchText = query.replace(" ", "%20");
            Fragment searchFragment = new SearchFragment();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment tagged with the home string instead of removing it, so it keeps
            // its state. Popping the back stack entry named search shows it again.
            transaction.hide(fm.findFragmentByTag(getString(R.string.home)));
            transaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();
            // Returning true marks the submit as handled, so SearchView does not run its own
            // search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items added by the host or by other fragments before inflating, so the search
        // item is the only one left.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search field collapses into its icon and expands when tapped, and it is placed in
        // the bar when there is room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below. remoteConfig is set first, then onlineController, because
        // loadHomeData calls isNetworkAvailable. Next come the lists the task appends to, then the
        // views its callbacks touch. loadHomeData runs only after all of these exist.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        initRemoteConfig();
        fetchRemoteConfig();
        // Opens the picked item once the ad helper is done with it.
        onlineController = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String category) {
                // Categories are compared against the same string resources the click setups pass
                // in, so each tap source maps to exactly one branch.
                if (category.equals(getString(R.string.songs))) {
                    OnlineConfig.isOnline = true;
                    currentCategory = "trend";
                    // The shared playlist is replaced only when its source changes. With the
                    // source already "trend", tapping position 4 leaves the playlist untouched and
                    // only sets queuePosition to 4. queueChanged marks that a swap happened.
                    if (!OnlineConfig.queueSource.equals(currentCategory)) {
                        OnlineConfig.queue.clear();
                        OnlineConfig.queue.addAll(trendingSongs);
                        OnlineConfig.queueSource = currentCategory;
                        OnlineConfig.queueChanged = true;
                    }
                    // The position is set even when the queue is kept. With the same source, a tap
                    // simply jumps within the existing queue.
                    OnlineConfig.queuePosition = position;
                    // queuePosition and the queue are set before the service is started, so the
                    // service sees the new index when it handles ACTION_PLAY.
                    Intent i = new Intent(getActivity(), PlayerService.class);
                    i.setAction(PlayerService.ACTION_PLAY);
                    getActivity().startService(i);
                } else if (category.equals(getString(R.string.recent))) {
                    // Follows the songs branch with "recent" as the source and recentSongs as the
                    // queue. Alternating sources rebuilds the queue every time. For example, a
                    // trending tap followed by a recent tap at position 2 clears the queue,
                    // refills it with the recent songs and plays index 2.
                    currentCategory = "recent";
                    OnlineConfig.isOnline = true;
                    if (!OnlineConfig.queueSource.equals(currentCategory)) {
                        OnlineConfig.queue.clear();
                        OnlineConfig.queue.addAll(recentSongs);
                        OnlineConfig.queueSource = currentCategory;
                        OnlineConfig.queueChanged = true;
                    }
                    OnlineConfig.queuePosition = position;
                    Intent i = new Intent(getActivity(), PlayerService.class);
                    i.setAction(PlayerService.ACTION_PLAY);
                    getActivity().startService(i);
                } else if (category.equals(getString(R.string.artist))) {
                    // Opens the tapped artist's albums in the activity's fragment container and
                    // sets the action bar title to the albums string.
                    Fragment albumFragment = new AlbumFragment();
                    Bundle args = new Bundle();
                    // The artist is passed under the key "onlineitem".
                    args.putSerializable("onlineitem", artistItems.get(position));
                    albumFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment whose index in the manager's list equals the back stack
                    // depth. With no entries yet, that is index 0. The see-all links below use the
                    // same lookup.
                    transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    transaction.add(R.id.fragment, albumFragment, getString(R.string.albums));
                    transaction.addToBackStack(getString(R.string.albums));
                    transaction.commit();
                    ((NostalgiaOnlineMain)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (category.equals(getString(R.string.albums))) {
                    // Album taps leave this screen for NostalgiaByKategori, with type, id and name
                    // passed as extras from albumItems at the tapped position.
                    Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albumItems.get(position).getId());
                    intent.putExtra("name", albumItems.get(position).getName());
                    startActivity(intent);
                } else if (category.equals(getString(R.string.banner))) {
                    // Banner entries open the same activity but also pass their songs extra along
                    // with id and name.
                    Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", bannerItems.get(position).getId());
                    intent.putExtra("name", bannerItems.get(position).getName());
                    intent.putExtra("songs", bannerItems.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });
        songRepository = new SongRepository(getActivity());
        adContainer = view.findViewById(R.id.ll_adView);
        adContainer2 = view.findViewById(R.id.ll_adView2);
        recentSongs = new ArrayList<>();
        artistItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        trendingSongs = new ArrayList<>();
        loadingBar = view.findViewById(R.id.pb_home);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // The error layout is inflated without a parent and then added to emptyContainer, which
        // stays in place for both the no-network state and the server-error state.
        LayoutInflater inflaterInternet = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutInternet = inflaterInternet.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(layoutInternet);
        // A retry reruns the whole load, including the network check and the loading-state switch
        // in onStart.
        layoutInternet.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomeData();
            }
        });
        bannerPager = view.findViewById(R.id.viewPager_home);
        // Turns on the pager's scale and alpha page effects before any adapter is set.
        bannerPager.useScale();
        bannerPager.useAlpha();
        artistRecycler = view.findViewById(R.id.rv_home_artist);
        // All four lists use a horizontal, non-reversed LinearLayoutManager with a default item
        // animator. setHasFixedSize lets RecyclerView skip a relayout of its own size when items
        // change.
        LinearLayoutManager layoutManagerArtists =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistRecycler.setLayoutManager(layoutManagerArtists);
        artistRecycler.setItemAnimator(new DefaultItemAnimator());
        artistRecycler.setHasFixedSize(true);
        albumRecycler = view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManagerAlbums =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumRecycler.setLayoutManager(layoutManagerAlbums);
        albumRecycler.setItemAnimator(new DefaultItemAnimator());
        albumRecycler.setHasFixedSize(true);
        songRecycler = view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManagerSongs =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songRecycler.setLayoutManager(layoutManagerSongs);
        songRecycler.setItemAnimator(new DefaultItemAnimator());
        songRecycler.setHasFixedSize(true);
        recentRecycler = view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManagerRecent =
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentRecycler.setLayoutManager(layoutManagerRecent);
        recentRecycler.setItemAnimator(new DefaultItemAnimator());
        recentRecycler.setHasFixedSize(true);
        homeContainer = view.findViewById(R.id.ll_home);
        trendingContainer = view.findViewById(R.id.ll_trending);
        artistContainer = view.findViewById(R.id.ll_artist);
        albumsContainer = view.findViewById(R.id.ll_albums);
        recentContainer = view.findViewById(R.id.ll_recent);
        artistMoreText = view.findViewById(R.id.tv_home_artist_all);
        songsMoreText = view.findViewById(R.id.tv_home_songs_all);
        albumsMoreText = view.findViewById(R.id.tv_home_albums_all);
        recentMoreText = view.findViewById(R.id.tv_home_recent_all);
        // By this point every view and list that the load callbacks touch has been assigned.
        loadHomeData();
        // The touch listeners are attached once per view creation, whether or not the adapters set
        // later in onHomeLoaded exist yet.
        setupArtistClicks(null);
        setupAlbumClicks(null);
        artistMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each see-all link pushes a full-list fragment with its own tag and back stack
                // name, hides the current fragment, and retitles the action bar to match.
                Fragment artistFragment = new ArtistFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, artistFragment, getString(R.string.artist));
                transaction.addToBackStack(getString(R.string.artist));
                transaction.commit();
                ((NostalgiaOnlineMain)getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });
        albumsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The albums link uses the albums string for the tag, back stack name and title,
                // the same as an artist tap.
                Fragment albumsFragment = new AlbumsFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, albumsFragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((NostalgiaOnlineMain)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        songsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The songs link uses the all_songs string for the tag, the back stack name and
                // the title.
                Fragment songsFragment = new SongByCategoryFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, songsFragment, getString(R.string.all_songs));
                transaction.addToBackStack(getString(R.string.all_songs));
                transaction.commit();
                ((NostalgiaOnlineMain)getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });
        recentMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the dashboard's bottom navigation to item 1 through a static field. Any
                // exception is printed, so the tap cannot crash the screen.
                try {
                    DashboardFragment.bottomNav.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Called last, once the listener and every view are in place.
        onlineController.initialize();
        return view;
    }

}
