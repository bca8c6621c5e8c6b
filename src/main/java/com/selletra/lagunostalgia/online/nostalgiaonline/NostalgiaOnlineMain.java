/*
 * Hosts the online music area: a navigation drawer switches between fragments shown in one
 * container, and other drawer entries open separate activities. On creation it loads remote
 * configuration and binds the login, profile and suggest menu items. It then either verifies the
 * account online, or syncs and refreshes local data offline, and shows the dashboard. Fragment
 * switching goes through replaceFragment, which keeps the dashboard at the bottom with added
 * fragments over it, and onBackPressed walks that stack back. Leaving with an empty back stack
 * stops the player and opens MainSelleTra, while onDestroy clears OnlineConfig.isAppOpen.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.selletra.lagunostalgia.MainSelleTra;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.core.asynctask.LoginTask;
import com.selletra.lagunostalgia.albums.AlbumsFragment;
import com.selletra.lagunostalgia.albums.AlbumsFragment2;
import com.selletra.lagunostalgia.albums.ArtistFragment;
import com.selletra.lagunostalgia.albums.DashboardFragment;
import com.selletra.lagunostalgia.albums.DownloadsFragment;
import com.selletra.lagunostalgia.albums.FavoritesFragment;
import com.selletra.lagunostalgia.albums.MyPlaylistFragment;
import com.selletra.lagunostalgia.albums.SongByCategoryFragment;
import com.selletra.lagunostalgia.callback.CompleteListener;
import com.selletra.lagunostalgia.callback.ResultListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SyncHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

public class NostalgiaOnlineMain extends BaseActivity  implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    OnlineHelper helper;
    FragmentManager fragmentManager;
    SyncHelper syncHelper;
    /**
     * Set in setupRemoteConfig, which must run before fetchRemoteConfig because that method
     * dereferences it.
     */
    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";
    /**
     * The three drawer items are looked up in onCreate; until then they are null and
     * updateMenuState does nothing.
     */
    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    MenuItem suggestMenuItem;

    /**
     * Configures the shared Remote Config instance so that a fetch is allowed at most once per
     * 3600 seconds (one hour). Until a fetch activates new values, they come from the defaults in
     * R.xml.defaults.
     */
    private void setupRemoteConfig() {
        remoteConfig =FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Fetches and activates in one call, with the listener bound to this activity. Only a
     * successful task is logged, with true when new values were activated.
     */
    private void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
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
     * Online start-up path: LoginTask reports isAuthentic, and any value other than "-1" leads to
     * a sync and a data refresh. A value of "-1" shows the unauthorized-access dialog with the
     * server message instead.
     */
    public void verifyAccount() {
        new LoginTask(this, new ResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String isAuthentic, String message) {
                if (!isAuthentic.equals("-1")) {
                    syncHelper.sync();
                    dataHelper.refresh();
                } else {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                }
            }
        }
        ).execute();
    }

    /**
     * Wraps the base context with ViewPump so view inflation for this activity passes through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Runs on every return to this screen, so a login or logout done in another activity shows in
     * the drawer.
     */
    @Override
    protected void onResume() {
        updateMenuState();
        super.onResume();
    }

    /**
     * Shows the dashboard and checks the home entry; the dashboard tag makes replaceFragment use a
     * plain replace with no back-stack entry.
     */
    private void showDashboard() {
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Back is handled in a fixed order, each step consuming the press: an open drawer closes, then
     * a showing dialog is dismissed, then an expanded player panel collapses. Only after all three
     * is the fragment stack popped or the online area left.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The fragment at the index equal to the back-stack count is taken as the one on
                // top, since the dashboard sits at index 0 and each entry added one fragment above
                // it; with one entry, for example, index 1 is read.
                String currentFragmentTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // For the listed top-level tags the home drawer entry is checked again, and the
                // action bar title is set to that fragment's tag before the pop.
                if (currentFragmentTag.equals(getString(R.string.dashboard))
                        || currentFragmentTag.equals(getString(R.string.home))
                        || currentFragmentTag.equals(getString(R.string.categories))
                        || currentFragmentTag.equals(getString(R.string.latest)))
                    navigationView.setCheckedItem(R.id.nav_home);
                getSupportActionBar().setTitle(currentFragmentTag);
                super.onBackPressed();
            } else {
                // When the back stack is empty, back leaves the online area: the player is
                // stopped and MainSelleTra opens.
                helper.onExit();
                stopPlayerAndExit();
            }
        }
    }

    /**
     * Sends the stop action to PlayerService before opening MainSelleTra, then finishes
     * this activity.
     */
    private void stopPlayerAndExit() {
        final Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction(PlayerService.ACTION_STOP);
        startService(stopIntent);
        startActivity(new Intent(this, MainSelleTra.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base layout provides content_frame, so super.onCreate must run first; the online
        // layout is then inflated into that frame.
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.online_content_main, contentFrameLayout);
        setupRemoteConfig();
        fetchRemoteConfig();
        // The drawer items are looked up before updateMenuState is called, since it does nothing
        // while loginMenuItem is null.
        Menu nav_Menu = navigationView.getMenu();
        loginMenuItem = nav_Menu.findItem(R.id.nav_login);
        profileMenuItem = nav_Menu.findItem(R.id.nav_profile);
        suggestMenuItem = nav_Menu.findItem(R.id.nav_suggest);
        updateMenuState();
        // Marks the online area as open in the shared OnlineConfig flag; onDestroy clears it
        // again.
        OnlineConfig.isAppOpen = true;
        helper = new OnlineHelper(this);
        helper.setupWindow(getWindow());

        // Init fragment
        fragmentManager = getSupportFragmentManager();
        // Drawer selections from here on arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // The sync completion callback does nothing; each caller refreshes dataHelper itself right
        // after calling sync.
        syncHelper = new SyncHelper(this, new CompleteListener() {
            @Override
            public void onComplete() {

            }
        });
        // With a network, the account is verified first and sync runs only if it is authorized.
        // Without one, sync and refresh run at once and the offline state and views are set up.
        if (helper.isNetworkAvailable()) {
            verifyAccount();
        } else {
            syncHelper.sync();
            dataHelper.refresh();
            initOfflineState();
            updateOfflineViews();
        }
        // The dashboard is shown on both paths, without waiting for the account check to finish.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        OnlineConfig.isAppOpen = false;
        // The stop action is sent only when exoPlayer exists and is not playing.
        if (PlayerService.exoPlayer != null) {
            if (!PlayerService.exoPlayer.getPlayWhenReady()) {
                final Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
                stopIntent.setAction(PlayerService.ACTION_STOP);
                startService(stopIntent);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Fragment entries go through replaceFragment; settings, suggest, music library and
        // profile open separate activities instead.
        switch (item.getItemId()) {
            case R.id.nav_home:
                replaceFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;

            case R.id.nav_downloads:
                // When storage permission is missing, checkStoragePermission starts a request, and
                // the downloads list opens later from onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }
                break;

            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.nav_suggest:
                startActivity(new Intent(this, NostalgiaSuggest.class));
                break;

            case R.id.nav_music_library:
                startActivity(new Intent(this, OfflineMusicActivity.class));
                break;

            case R.id.nav_login:
                helper.handleLogin();
                // A logout happens here, on this screen: the menu follows it at once.
                updateMenuState();
                break;

            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;

            case R.id.nav_favourite:
                replaceFragment(new FavoritesFragment(), getString(R.string.favourite), fragmentManager);
                break;

            case R.id.nav_myplaylist:
                replaceFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;

            case R.id.nav_allsongs:
                replaceFragment(new SongByCategoryFragment(), getString(R.string.all_songs), fragmentManager);
                break;

            case R.id.nav_albums:
                replaceFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;

            case R.id.nav_playlist:
                replaceFragment(new AlbumsFragment2(), getString(R.string.playlist), fragmentManager);
                break;

            case R.id.nav_artist:
                replaceFragment(new ArtistFragment(), getString(R.string.artist), fragmentManager);
                break;

        }

        // The drawer closes after every selection, including unknown ids, and true marks the item
        // as handled.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    //method to replace fragment
    public void replaceFragment(Fragment fragment, String tag, FragmentManager fragManager) {
        for (int i = 0; i < fragManager.getBackStackEntryCount(); i++) {
            fragManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragManager.beginTransaction();
        // fragment open transition
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!tag.equals(getString(R.string.dashboard))) {
            // The hidden fragment is picked by the same rule as in onBackPressed: the one at the
            // index equal to the back-stack count.
            fragmentTransaction.hide(fragManager.getFragments().get(fragManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
        } else {
            fragmentTransaction.replace(R.id.fragment, fragment, tag);
        }
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(tag);
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Request code 1 is the one used by checkStoragePermission. Only the first result, for
     * WRITE_EXTERNAL_STORAGE, decides whether the downloads list opens or a toast says the feature
     * cannot be used; an empty result array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean permissionsGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionsGranted) {
                replaceFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
            }

            if (!permissionsGranted) {
                Toast.makeText(this, getResources().getString(R.string.cant_use_feature), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Drawer items follow OnlineConfig. With login enabled, the login item switches between logout
     * and login, and profile shows only while logged in. With login disabled, suggest, login and
     * profile are all hidden.
     */
    private void updateMenuState() {
        if (loginMenuItem != null) {
            if (OnlineConfig.isLoginOn) {
                if (OnlineConfig.isLogged) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.drawable.logout));
                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.drawable.login));
                }
            } else {
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Returns TRUE only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it returns FALSE
     * at once, and on API 23 and above it also asks for write storage and phone state with request
     * code 1; below API 23 no request is made.
     */
    @Override
    public Boolean checkStoragePermission() {
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        },
                        1
                );
            }

            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }
}
