/*
 * Gathers helpers for the online screens around two flows. For requests, getAPIRequest turns a
 * song-server method and its fields into one URL-encoded request string, which the tasks then
 * send. For taps, handleItemClick and the openItem* variants count taps in a static counter, show
 * an interstitial on every adInterval-th tap, and only then call the constructor's ErrorListener,
 * which opens the item. The rest are independent actions on the given Context: banners, dialogs,
 * window colours, login and logout through SessionStore, playlists and downloads through
 * SongRepository, and sharing.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.selletra.lagunostalgia.AdActivity;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.LoginActivity;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * What the online screens share: song-server requests, the network check, the song actions of
 * the menus, dialogs and window looks, and the ads between a tap and what it opens.
 */
public class OnlineHelper {

    // The network of the online part's banners and native ad rows (banner_online_21), and the
    // placement of Facebook's native ads; read from remote config by initialize().
    public static String adNetwork = "";
    /**
     * Both stay empty until initialize() runs, and FirebaseRemoteConfig gives an empty string for
     * a key it does not hold.
     */
    public static String fanNativeId = "";
    // Taps on items, counted across the screens for the interstitial every adInterval taps.
    private static int taps = 0;

    /**
     * loadIron and loadApplovin cast this to Activity, and interstitials show only when it is one;
     * the other members work with any Context.
     */
    private Context context;
    /**
     * Null with the one-argument constructor; taps are then counted but open nothing.
     */
    private ErrorListener listener;

    public OnlineHelper(Context context) {
        this.context = context;
    }

    public OnlineHelper(Context context, ErrorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network that is connected counts, and a missing ConnectivityManager
        // counts as offline. Whether the server can be reached is not tested.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A song-server request, "<server_url>api?<fields>", that the tasks POST. Empty values are
     * left out; the app's package is always sent, for the server's authorisation. Positions 8 and
     * 9 are filled by no caller. See stubs/server/README.md for the methods and their answers.
     */
    public String getAPIRequest(String method, int page, String categoryId, String songId, String searchText,
                                String artistId, String albumId, String playlistId, String bannerId,
                                String unused8, String unused9, String email, String password, String name,
                                String phone, String userId, String report, File file) {
        // Example: method "playlist_songs", page 2 and playlist id "7" give
        // "<server_url>api?method=playlist_songs&page=2&package=<app package>&playlist_id=7&",
        // with the trailing & kept.
        StringBuilder request = new StringBuilder(context.getString(R.string.server_url)).append("api?");
        // keys and values are matched by index, so they must keep the same length and order.
        // unused8 and unused9 are in neither array, so they are never sent.
        String[] keys = {"method", "page", "package", "cat_id", "song_id", "search_text", "artist_id", "album_id",
                "playlist_id", "banner_id", "email", "password", "name", "phone", "user_id", "report"};
        String[] values = {method, String.valueOf(page), context.getPackageName(), categoryId, songId, searchText,
                artistId, albumId, playlistId, bannerId, email, password, name, phone, userId, report};
        try {
            for (int i = 0; i < keys.length; i++) {
                // Both null and "" are skipped. page is always sent, since String.valueOf gives at
                // least one digit, so page 0 appears as page=0.
                if (values[i] != null && !values[i].isEmpty()) {
                    request.append(keys[i]).append('=').append(URLEncoder.encode(values[i], "UTF-8")).append('&');
                }
            }
            if (file != null) {
                // The whole file is read into memory, and its length is cast to int, so it must be
                // under 2 GB.
                byte[] data = new byte[(int) file.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    in.readFully(data);
                }
                // Encoded as Base64 without line breaks, then URL-encoded so that its +, / and =
                // survive. The file field comes last and has no trailing &.
                request.append("file=").append(URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8"));
            }
        } catch (Exception e) {
            // On any failure the trace is printed and the text built so far is returned.
            e.printStackTrace();
        }
        return request.toString();
    }

    private static String config(String key) {
        // Read on each call, so a newly fetched remote value applies from the next use.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Reads the online part's ad settings from remote config.
     */
    public void initialize() {
        adNetwork = config("banner_online_21");
        fanNativeId = config("banner_unit_fb");
    }

    /**
     * An item tap: every OnlineConfig.adInterval-th tap first shows the interstitial of the
     * network inter_online_21 names; then the listener opens the item.
     */
    public void handleItemClick(int position, String type) {
        // The network name is looked up on every tap. An empty or unknown name falls to
        // showInterstitial's default and opens the item without an ad.
        openItem(config("inter_online_21"), position, type);
    }

    /**
     * The openItem* variants pick the network directly instead of reading it from remote config;
     * they share the tap counter with handleItemClick.
     */
    public void openItemAdmob(int position, String type) {
        openItem("admob", position, type);
    }

    public void openItemFan(int position, String type) {
        openItem("fan", position, type);
    }

    public void openItemStartApp(int position, String type) {
        openItem("startapp", position, type);
    }

    public void openItemIron(int position, String type) {
        openItem("iron", position, type);
    }

    public void openItemApplovin(int position, String type) {
        openItem("applovin", position, type);
    }

    private void openItem(String network, final int position, final String type) {
        // Opening the item means calling the listener with the tap's position, with type passed as
        // its message. This runs either now or after the ad.
        Runnable open = () -> {
            if (listener != null) listener.onActionError(position, type);
        };
        // Counted before the test, so with adInterval 8, taps 1 to 7 open at once and tap 8 shows
        // the ad first. Taps from a non-Activity context are still counted, although no ad can
        // show there.
        taps++;
        if (taps % OnlineConfig.adInterval == 0 && context instanceof Activity) {
            showInterstitial(network, (Activity) context, open);
        } else {
            open.run();
        }
    }

    /**
     * Loads and shows the network's interstitial, then (closed, or failed) runs then.
     */
    private void showInterstitial(String network, final Activity activity, final Runnable then) {
        // Each branch runs then after the ad is closed or when it fails to load or show, so the
        // item opens only once the network has answered.
        switch (network) {
            case "admob":
                // The ad is loaded at tap time and shown as soon as it arrives. The callback is
                // set before show so that the close is caught.
                InterstitialAd.load(activity, AdActivity.admobInterId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                then.run();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                then.run();
                            }
                        });
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        then.run();
                    }
                });
                break;
            case "fan":
                // A new ad object is made on each tap, with its unit read from remote config.
                final com.facebook.ads.InterstitialAd fanAd = new com.facebook.ads.InterstitialAd(activity, config("inter_unit_fb"));
                fanAd.loadAd(fanAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    public void onAdLoaded(Ad ad) {
                        fanAd.show();
                    }

                    public void onError(Ad ad, AdError adError) {
                        then.run();
                    }

                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    public void onInterstitialDismissed(Ad ad) {
                        then.run();
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                }).build());
                break;
            case "iron":
                // The listener is set through a static call, so each tap replaces the one set
                // before; the ad shows once it is reported ready.
                IronSource.setInterstitialListener(new InterstitialListener() {
                    public void onInterstitialAdReady() {
                        IronSource.showInterstitial();
                    }

                    public void onInterstitialAdLoadFailed(IronSourceError error) {
                        then.run();
                    }

                    public void onInterstitialAdOpened() {
                    }

                    public void onInterstitialAdClosed() {
                        then.run();
                    }

                    public void onInterstitialAdShowFailed(IronSourceError error) {
                        then.run();
                    }

                    public void onInterstitialAdShowSucceeded() {
                    }

                    public void onInterstitialAdClicked() {
                    }
                });
                IronSource.loadInterstitial();
                break;
            case "applovin":
                // The unit id is read from remote config on each tap, and the ad shows as soon as
                // it has loaded.
                final MaxInterstitialAd maxAd = new MaxInterstitialAd(config("applovininterid"), activity);
                maxAd.setListener(new MaxAdViewAdListener() {
                    public void onAdLoaded(MaxAd ad) {
                        maxAd.showAd();
                    }

                    public void onAdLoadFailed(String adUnitId, int errorCode) {
                        then.run();
                    }

                    public void onAdDisplayed(MaxAd ad) {
                    }

                    public void onAdHidden(MaxAd ad) {
                        then.run();
                    }

                    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
                        then.run();
                    }

                    public void onAdClicked(MaxAd ad) {
                    }

                    public void onAdExpanded(MaxAd ad) {
                    }

                    public void onAdCollapsed(MaxAd ad) {
                    }
                });
                maxAd.loadAd();
                break;
            case "startapp":
                // StartApp reports nothing back: the item opens behind its ad.
                new StartAppAd(activity).showAd();
                then.run();
                break;
            default:
                // Any other name, including the empty string, opens the item without an ad.
                then.run();
        }
    }

    /**
     * A banner of the network into the layout.
     */
    public void loadAdmob(LinearLayout layout) {
        AdView banner = new AdView(context);
        banner.setAdUnitId(AdActivity.admobBannerId);
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The adaptive size takes the width in dp; for example, 1080 px at density 3 gives 360.
        banner.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density)));
        // Each load* call adds a new banner to the layout, so calling one twice adds two.
        layout.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    public void loadFan(LinearLayout layout) {
        // The unit comes from the remote config key banner_unit_fb, the same key that initialize
        // stores in fanNativeId.
        com.facebook.ads.AdView banner = new com.facebook.ads.AdView(context, config("banner_unit_fb"),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        layout.addView(banner);
        banner.loadAd();
    }

    public void loadIron(LinearLayout layout) {
        // The cast requires an Activity context, and the same holds for loadApplovin.
        IronSourceBannerLayout banner = IronSource.createBanner((Activity) context, ISBannerSize.BANNER);
        layout.addView(banner);
        IronSource.loadBanner(banner);
    }

    public void loadApplovin(LinearLayout layout) {
        MaxAdView banner = new MaxAdView(config("applovinbannerid"), (Activity) context);
        layout.addView(banner);
        banner.loadAd();
    }

    public void loadStartApp(LinearLayout layout) {
        Banner banner = new Banner(context);
        layout.addView(banner);
        banner.loadAd();
    }

    public void showErrorDialog(String title, String message) {
        // Back and outside taps cannot close it; only OK closes it, and OK does nothing else.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * ReportActivity's gate: the song server does not take this action now.
     */
    public void showActionBlocked() {
        showErrorDialog(context.getString(R.string.action_blocked_title), context.getString(R.string.action_blocked));
    }

    /**
     * Lets the window draw its own status bar, whose colour setStatusBarColor sets.
     */
    public void setupWindow(Window window) {
        // Both flags must be set before the colour from setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * The status bar takes the theme's colorPrimaryDark.
     */
    public void setStatusBarColor(Window window) {
        TypedValue color = new TypedValue();
        // The true argument follows a colour reference to its value. A theme without the attribute
        // leaves the bar as it was.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, color, true)) {
            window.setStatusBarColor(color.data);
        }
    }

    /**
     * A rounded button background of the given colour.
     */
    public Drawable createButtonBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // 12 dp converted to pixels: at density 2 the radius is 24 px.
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        return background;
    }

    /**
     * A count as it is shown: 950, 1.2K, 3.4M.
     */
    public String formatNumber(double number) {
        // Numbers below 1000 are cut to whole numbers, so 950.7 shows as "950".
        if (number < 1000) return String.valueOf((long) number);
        // unit counts the groups of three digits: 1234 gives log10 3.09 and unit 1, so 1.234 shows
        // as "1.2K"; 3400000 gives unit 2 and "3.4M".
        int unit = (int) (Math.log10(number) / 3);
        // "KMBT" has four letters, so unit must stay between 1 and 4, that is, below 10^15. A
        // trailing .0 is dropped, so 2000 gives "2K".
        return String.format(java.util.Locale.US, "%.1f%c", number / Math.pow(1000, unit), "KMBT".charAt(unit - 1))
                .replace(".0", "");
    }

    /**
     * Logs the user out when logged in (the session is forgotten), else opens the login screen.
     */
    public void handleLogin() {
        // The choice rests on isLogged alone, not on currentUser.
        if (OnlineConfig.isLogged) {
            logout();
            Toast.makeText(context, context.getString(R.string.logged_out), Toast.LENGTH_SHORT).show();
        } else {
            openLogin();
        }
    }

    /**
     * The server no longer knows the logged-in user: logged out, the login screen opens instead.
     */
    public void handleInvalidUser(Activity activity) {
        // The session is cleared, login opens, and then the calling screen closes, so Back from
        // login cannot return to it.
        logout();
        openLogin();
        activity.finish();
    }

    private void logout() {
        SessionStore session = new SessionStore(context);
        // Both are cleared so the next start does not log in again with the stored password.
        session.setRememberMe(false);
        session.setPassword("");
        OnlineConfig.currentUser = null;
        OnlineConfig.isLogged = false;
    }

    private void openLogin() {
        // "from" tells LoginActivity to return where it was opened.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "app");
        context.startActivity(intent);
    }

    /**
     * The online part is left: its play queue is emptied, so the next visit starts afresh.
     */
    public void onExit() {
        // The player is not stopped here. PlayerService keeps its current song, and a later
        // ACTION_PLAY or song end finds the queue empty and does nothing.
        OnlineConfig.queue.clear();
        OnlineConfig.queuePosition = 0;
        // An empty source differs from every list's source, so the next tap in any list rebuilds
        // the queue.
        OnlineConfig.queueSource = "";
    }

    /**
     * Asks which own playlist gets the song, or a name for a new one.
     */
    public void addToPlaylist(final Song song, final Boolean isOnline) {
        final SongRepository repository = new SongRepository(context);
        // Loaded once when the dialog opens; which indexes into this same list.
        final ArrayList<Playlist> playlists = repository.loadPlaylists(isOnline);
        // The array has one slot more than there are playlists, and the last slot is the
        // new-playlist entry. With 3 playlists, choices 0 to 2 add to them and choice 3 asks for a
        // name.
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) names[i] = playlists.get(i).getName();
        names[playlists.size()] = context.getString(R.string.new_playlist);
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.choose_playlist))
                .setItems(names, (dialog, which) -> {
                    if (which < playlists.size()) {
                        repository.addToPlaylist(song, playlists.get(which).getId(), isOnline);
                        Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final EditText name = new EditText(context);
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.new_playlist))
                            .setView(name)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (d, w) -> {
                                // An empty name adds nothing.
                                if (name.getText().toString().trim().isEmpty()) return;
                                // The last entry of the list that addPlaylist returns is taken as
                                // the playlist just made.
                                ArrayList<Playlist> all = repository.addPlaylist(name.getText().toString(), isOnline);
                                repository.addToPlaylist(song, all.get(all.size() - 1).getId(), isOnline);
                                Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                            })
                            .show();
                })
                .show();
    }

    /**
     * Saves the song's audio under <external storage>/<app_name>/temp (named by its id)
     * and its cover under <app_name>/image, then records it in SongRepository, where the downloads
     * list reads it back.
     */
    public void download(final Song song) {
        // The folder is fixed when the call is made. The work below runs on a new thread, and its
        // Toasts go through main, a Handler on the main thread.
        final File folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        final Handler main = new Handler(Looper.getMainLooper());
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            try {
                String url = song.getFilePath();
                // The extension is taken from the URL's last dot: id 12 with a URL ending in
                // "a.mp3" gives temp/12.mp3. A URL without a dot makes substring throw, which
                // leads to the failure toast.
                File audio = new File(folder, "temp" + File.separator + song.getId() + url.substring(url.lastIndexOf('.')));
                File cover = new File(folder, "image" + File.separator + song.getId() + ".png");
                // The server counts the download.
                save(url + "?download=1", audio);
                // Audio is saved before the cover. A failure in either skips addDownload, so
                // nothing is listed, though files already written stay.
                save(song.getImage(), cover);
                // The stored Song points at the local files, so it plays and shows its cover from
                // the device.
                new SongRepository(context).addDownload(new Song(song.getId(), song.getTitle(), song.getArtist(),
                        song.getDuration(), audio.getAbsolutePath(), cover.getAbsolutePath()));
                main.post(() -> Toast.makeText(context, context.getString(R.string.download_done), Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                e.printStackTrace();
                main.post(() -> Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    private static void save(String url, File file) throws Exception {
        // Creates temp/ or image/ as needed; a folder that cannot be made shows up as a failure of
        // FileOutputStream below.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end; both streams close even on
            // failure.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /**
     * Shares a server song as its title and address; a song on the device as its audio, through
     * MediaStore, or as its title when MediaStore does not know the file.
     */
    public void shareSong(Song song, Boolean isOnline) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Server songs never go through MediaStore. For device songs, a null from mediaUri falls
        // back to text.
        Uri audio = isOnline ? null : mediaUri(song.getFilePath());
        if (audio != null) {
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, audio);
        } else {
            share.setType("text/plain");
            // Example: a device song gives "Title - Artist", and a server song adds a line break
            // and its address.
            share.putExtra(Intent.EXTRA_TEXT, song.getTitle() + " - " + song.getArtist()
                    + (isOnline ? "\n" + song.getFilePath() : ""));
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_song))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Uri mediaUri(String path) {
        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Looks the file up by its DATA path, and the first match's _ID is appended to
        // EXTERNAL_CONTENT_URI. No match or a null cursor gives null.
        try (Cursor cursor = context.getContentResolver().query(audio, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? ContentUris.withAppendedId(audio, cursor.getLong(0)) : null;
        }
    }

    public boolean isYoutubeAvailable() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // the false answer.
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The cover MediaStore keeps for a device album.
     */
    public Uri getAlbumArtUri(int albumId) {
        // The id is appended to the albumart content URI, so album 5 ends in /albumart/5. The Uri
        // is built whether or not a cover exists.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
