/*
 * Splash screen that decides where the app starts. On first launch it authenticates with LoginTask
 * and then opens either the login screen or the online main screen. On later launches it reads
 * push and notification flags from the launch intent into OnlineConfig. If remember-me is set and
 * a network is available, it logs the stored user in with AuthTask before opening the home screen;
 * otherwise it opens the home screen directly, which is a category, artist or album list when a
 * push carried an id.
 */
package com.selletra.lagunostalgia.online.nostalgiaonline;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.core.asynctask.AuthTask;
import com.selletra.lagunostalgia.core.asynctask.LoginTask;
import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.callback.PlaylistListener;
import com.selletra.lagunostalgia.callback.ResultListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SessionStore;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

public class NostalgiaSplashOnline extends AppCompatActivity {

    SessionStore preferences;
    OnlineHelper helper;
    SongRepository repository;
    /**
     * Hides the status bar by setting only the fullscreen flag on the decor view.
     */
    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user must pick a button,
     * and exit finishes the splash. A try-again button that reruns authenticateUser is added only
     * for the no-internet and server-error titles, so an unauthorized answer offers exit only.
     */
    private void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        if(title.equals(getString(R.string.no_internet)) || title.equals(getString(R.string.server_error))){
            builder.setPositiveButton(getString(R.string.try_again),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    authenticateUser();
                }
            });
        }
        builder.setNegativeButton(getString(R.string.exit),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Called after a successful first-launch authentication; the splash finishes so back does not
     * return to it.
     */
    private void openNextScreen() {
        Intent intent;
        // The login screen appears only once: the first-time flag is cleared whichever screen
        // opens, so later launches skip it.
        if(OnlineConfig.isLoginOn && preferences.isFirstTime()){
            intent = new Intent(NostalgiaSplashOnline.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "");
        }else {
            intent = new Intent(NostalgiaSplashOnline.this, NostalgiaOnlineMain.class);
        }
        preferences.setFirstTime(false);
        startActivity(intent);
        finish();
    }

    /**
     * A result of "1" means the server answered; then an isAuthentic of "-1" marks an unauthorized
     * app, while any other value refreshes the song repository and moves on. A server failure and
     * a missing network both end in showErrorDialog, whose try-again button calls this method
     * again.
     */
    public void authenticateUser() {
        if (helper.isNetworkAvailable()) {
            new LoginTask(this,new ResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String isAuthentic, String message) {
                    if (result.equals("1")) {
                        if (!isAuthentic.equals("-1")) {
                            repository.refresh();
                            openNextScreen();
                        } else {
                            showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            }).execute();
        } else {
            showErrorDialog(getString(R.string.no_internet),getString(R.string.error_connect_net_tryagain));
        }
    }

    /**
     * Push targets are checked in the order category, artist, album, where "0" means no id. For
     * example, pushCategoryId "0" with pushArtistId "12" opens the artist list with id "12".
     * Without the push flag the online main screen opens.
     */
    private void openHomeScreen() {
        Intent intent = null;
        if(OnlineConfig.isFromPush && !OnlineConfig.pushCategoryId.equals("0")){
            intent = new Intent(NostalgiaSplashOnline.this, NostalgiaByKategori.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.categories));
            intent.putExtra("id", OnlineConfig.pushCategoryId);
            intent.putExtra("name", OnlineConfig.pushCategoryName);
        }else if(OnlineConfig.isFromPush && !OnlineConfig.pushArtistId.equals("0")){
            intent = new Intent(NostalgiaSplashOnline.this, NostalgiaByKategori.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.artist));
            intent.putExtra("id", OnlineConfig.pushArtistId);
            intent.putExtra("name", OnlineConfig.pushArtistName);
        }else if(OnlineConfig.isFromPush && !OnlineConfig.pushAlbumId.equals("0")){
            intent = new Intent(NostalgiaSplashOnline.this, NostalgiaByKategori.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.albums));
            intent.putExtra("id", OnlineConfig.pushAlbumId);
            intent.putExtra("name", OnlineConfig.pushAlbumName);
        }else {
            intent = new Intent(NostalgiaSplashOnline.this, NostalgiaOnlineMain.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Logs in with the email and password kept in SessionStore. Every answer ends in
     * openHomeScreen, but only result "1" with isAuthentic "1" sets currentUser and isLogged.
     * Without a network it only shows a toast and opens nothing.
     */
    private void loginUser() {
        if (helper.isNetworkAvailable()) {
            new AuthTask(new PlaylistListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onPlaylistResult(String result, String isAuthentic, String message, String userId, String name) {
                    if (result.equals("1")) {
                        if(isAuthentic.equals("1")){
                            // The login answer has no phone; an empty string is passed
                            // instead.
                            OnlineConfig.currentUser = new UserAccount(userId, name, preferences.getEmail(), "");
                            OnlineConfig.isLogged = true;
                            openHomeScreen();
                        }else {
                            openHomeScreen();
                        }
                    } else {
                        openHomeScreen();
                    }
                }
            }, helper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", "", "",
                    preferences.getEmail(), preferences.getPassword(), "", "", "", "", null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_act_splash);
        hideSystemUi();
        helper = new OnlineHelper(this);
        preferences = new SessionStore(this);
        repository = new SongRepository(this);

        // First launch goes through authentication only; the push and notification flags are not
        // read on this path.
        if (preferences.isFirstTime()) {
            authenticateUser();
        } else {
            // getExtras returns null when the intent carries no extras, so each read falls back to
            // false through its catch.
            try {
                OnlineConfig.isFromPush = getIntent().getExtras().getBoolean("ispushnoti", false);
            } catch (Exception e) {
                OnlineConfig.isFromPush = false;
            }
            try {
                OnlineConfig.isFromNoti = getIntent().getExtras().getBoolean("isnoti", false);
            } catch (Exception e) {
                OnlineConfig.isFromNoti = false;
            }
            if (!preferences.isRememberMe()) {
                // Without remember-me the home screen opens after a 5 ms delay, posted through a
                // handler created on the main thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openHomeScreen();
                    }
                }, 5L);
            } else {
                // The stored login is tried only with a network; offline, the home screen opens
                // without isLogged being set here.
                if (helper.isNetworkAvailable()) {
                    loginUser();
                } else {
                    openHomeScreen();
                }
            }
        }
    }
}
