/*
 * Keeps the listener's songs in one SQLite file, each row holding the whole Song, serialised with
 * Java object streams, next to its id. The recent, favourite and download tables share the shape
 * (id, song). The playlist table gives each own playlist an increasing pid, and playlist_song
 * holds the songs of each playlist. Every song list is read through songs(), which decodes the
 * first selected column of each row. The order shown is the rowid order in which the rows were
 * written.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The listener's own songs, kept on the device (SQLite): recently played, favourites, own
 * playlists and their songs, downloads. A song is stored whole, keyed by its id. The isOnline
 * arguments tell which kind of list the caller shows (server songs or the device's); both kinds
 * share one store, so a song added from one is found from the other.
 */
public class SongRepository extends SQLiteOpenHelper {

    public SongRepository(Context context) {
        super(context, "songs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"recent", "favourite", "download"}) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, song BLOB)");
        }
        db.execSQL("CREATE TABLE playlist (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // The key is the pair (pid, id), so a song can be in several playlists but only once in
        // each. This pid is text while playlist.pid is an integer, and lookups bind it as a string
        // such as "3".
        db.execSQL("CREATE TABLE playlist_song (pid TEXT, id TEXT, song BLOB, PRIMARY KEY (pid, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the store, creating its tables on the first start.
     */
    public void refresh() {
        getWritableDatabase();
    }

    /**
     * Song has to be Serializable; any failure is rethrown unchecked, so put never stores a
     * partial row.
     */
    private static byte[] toBytes(Song song) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(song);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ArrayList<Song> songs(String sql, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                    songs.add((Song) in.readObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return songs;
    }

    private void put(String table, Song song, String pid) {
        ContentValues values = new ContentValues();
        // Only playlist_song has a pid column, so the other tables are given null here.
        if (pid != null) values.put("pid", pid);
        values.put("id", song.getId());
        values.put("song", toBytes(song));
        // A replaced row is inserted anew, so it comes last in rowid order (the newest).
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A song played again keeps its place, so that a queue taken from the recent list still
     * matches the list shown; a new song comes first.
     */
    public void addRecent(Song song) {
        // Checks by id first because put replaces the row, which would move a replayed song to the
        // newest place.
        if (songs("SELECT song FROM recent WHERE id = ?", song.getId()).isEmpty()) put("recent", song, null);
    }

    /**
     * The recently played songs, newest first, at most limit of them.
     */
    public ArrayList<Song> getRecentSongs(Boolean isOnline, String limit) {
        // Trace: songs A, B and C added in that order get rowids 1, 2 and 3, so with limit "2" the
        // query returns C and then B.
        return songs("SELECT song FROM recent ORDER BY rowid DESC LIMIT ?", limit);
    }

    public void addFavorite(Song song) {
        // Adding a favourite again replaces its row, which moves it to the end of getFavorites.
        put("favourite", song, null);
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete("favourite", "id = ?", new String[]{id});
    }

    public Boolean isFavorite(String id) {
        // Decodes the stored song only to test whether a row exists, so a row that fails to decode
        // counts as not a favourite.
        return !songs("SELECT song FROM favourite WHERE id = ?", id).isEmpty();
    }

    public ArrayList<Song> getFavorites() {
        return songs("SELECT song FROM favourite ORDER BY rowid");
    }

    /**
     * Adds an own playlist and returns them all.
     */
    public ArrayList<Playlist> addPlaylist(String name, Boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Names may repeat; each insert gets a new pid, and AUTOINCREMENT never hands out a
        // deleted playlist's pid again.
        getWritableDatabase().insert("playlist", null, values);
        return loadPlaylists(isOnline);
    }

    /**
     * The own playlists, each with the covers of its first four songs.
     */
    public ArrayList<Playlist> loadPlaylists(Boolean isOnline) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT pid, name FROM playlist ORDER BY pid", null)) {
            while (cursor.moveToNext()) {
                ArrayList<String> images = new ArrayList<>();
                // cursor.getString(0) turns the integer pid into text, matching how playlist_song
                // stores pid. A playlist with fewer than four songs gets fewer covers, and an
                // empty one gets none.
                for (Song song : songs("SELECT song FROM playlist_song WHERE pid = ? ORDER BY rowid LIMIT 4",
                        cursor.getString(0))) {
                    images.add(song.getImage());
                }
                playlists.add(new Playlist(cursor.getString(0), cursor.getString(1), images));
            }
        }
        return playlists;
    }

    public void removePlaylist(String pid) {
        // playlist_song has no foreign key to playlist, so the playlist's song rows have to be
        // deleted explicitly.
        getWritableDatabase().delete("playlist_song", "pid = ?", new String[]{pid});
        getWritableDatabase().delete("playlist", "pid = ?", new String[]{pid});
    }

    public void addToPlaylist(Song song, String pid, Boolean isOnline) {
        // Adding a song that is already in this playlist replaces its row and moves it to the end
        // of the playlist.
        put("playlist_song", song, pid);
    }

    /**
     * Removes the song from the own playlists.
     */
    public void removeFromPlaylist(String id, Boolean isOnline) {
        // Matches on the song id alone, so the song leaves every own playlist at once.
        getWritableDatabase().delete("playlist_song", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getPlaylistSongs(String pid, Boolean isOnline) {
        return songs("SELECT song FROM playlist_song WHERE pid = ? ORDER BY rowid", pid);
    }

    public void addDownload(Song song) {
        // Downloading the same song again replaces its row, which moves it to the end of
        // getDownloads.
        put("download", song, null);
    }

    public ArrayList<Song> getDownloads() {
        return songs("SELECT song FROM download ORDER BY rowid");
    }

    public void removeDownload(String id) {
        getWritableDatabase().delete("download", "id = ?", new String[]{id});
    }
}
