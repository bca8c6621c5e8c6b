/*
 * Holds process-wide static fields that the screens and PlayerService read and write directly,
 * with no locking and no persistence. The values last until the process ends or code such as
 * OnlineHelper.onExit resets them.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import com.selletra.lagunostalgia.core.item.UserAccount;
import com.selletra.lagunostalgia.music.model.Song;

import java.util.ArrayList;

/**
 * State shared by the online screens and PlayerService. The app settings (login, download, queue,
 * native ad rows) start as below and are replaced by the song server's answer to LoginTask.
 */
public class OnlineConfig {

    // The play queue: its songs, the playing index, the list it was taken from, whether it was
    // just replaced (PlayerService then starts over from it), and whether it plays from the server.
    public static ArrayList<Song> queue = new ArrayList<>();
    /**
     * Points into queue. SongListActivity.play and PlayerService.move set it, and
     * PlayerService.play indexes with it, so it must stay below queue.size() whenever the queue is
     * not empty.
     */
    public static int queuePosition = 0;
    public static String queueSource = "";
    /**
     * Set by SongListActivity.play and cleared by PlayerService.play after one Playlist post.
     */
    public static Boolean queueChanged = false;
    /**
     * OfflineMusicActivity sets it to false before playing device songs.
     */
    public static Boolean isOnline = true;

    // Songs offered by SelectSongActivity when it is given no list of its own.
    public static ArrayList<Song> selectSongs = new ArrayList<>();
    // How many recent songs the recent lists show.
    public static String recentLimit = "50";
    public static String searchText = "";

    /**
     * Null when nobody is logged in. NostalgiaSuggest tests it, and OnlineHelper's logout clears
     * it together with isLogged.
     */
    public static UserAccount currentUser = null;
    public static Boolean isLogged = false;
    // Set by ProfileEditActivity after a save, so ProfileActivity redraws once.
    public static Boolean needsRefresh = false;

    // App settings, from the song server.
    public static Boolean isLoginOn = true;
    public static Boolean isDownloadEnabled = true;
    public static Boolean isQueueEnabled = true;
    public static Boolean isActionAllowed = true;
    // A native ad row is shown where position % adInterval == adOffset.
    public static int adInterval = 8;
    /**
     * Example: with 8 and 4, ad rows sit at positions 4, 12 and 20. adInterval also sets the tap
     * count of OnlineHelper's interstitial (every 8th tap), so it must stay above 0.
     */
    public static int adOffset = 4;
    public static String admobNativeId = "native-online";

    public static Boolean isAppOpen = false;
    public static Boolean isFromDownloads = false;
    public static Boolean isFromPlaylist = false;

    // Push extras: what a notification opens. An id of "0" means none.
    public static Boolean isFromPush = false;
    public static Boolean isFromNoti = false;
    public static String pushCategoryId = "0", pushCategoryName = "";
    public static String pushArtistId = "0", pushArtistName = "";
    public static String pushAlbumId = "0", pushAlbumName = "";
}
