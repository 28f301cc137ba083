/*
 * Stores favourites, recently played songs and playlists in SQLite, schema version 1. A song is
 * stored as fourteen text columns. values() writes them from the Song getters in SONG_FIELDS
 * order, and songs() reads them back by index in that same order, newest row first. The online
 * kind is stored as integer 1 or 0 and queried with the strings from flag. Favourites are keyed by
 * song id alone. Recent rows are keyed per kind and id, and playlist songs per playlist and id.
 */
package com.ObmeVo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ui.model.Playlist;
import app.ui.model.Song;

/**
 * The app's own data: favourite songs, recently played songs and playlists, each kept apart for
 * online (server) and offline (device) songs by an online flag.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    private static final String NAME = "music.db";
    /**
     * Shared by three tables; its order must match SONG_FIELDS, the getter array in values and the
     * constructor arguments in songs.
     */
    private static final String SONG_COLUMNS = "sid TEXT, cat_id TEXT, cat_name TEXT, artist TEXT,"
            + " url TEXT, image TEXT, thumb TEXT, title TEXT, duration TEXT, description TEXT,"
            + " total_rate TEXT, avg_rate TEXT, views TEXT, downloads TEXT";
    private static final String[] SONG_FIELDS = {"sid", "cat_id", "cat_name", "artist", "url",
            "image", "thumb", "title", "duration", "description", "total_rate", "avg_rate",
            "views", "downloads"};
    /**
     * Each playlist gets exactly this many artwork entries.
     */
    private static final int DETAILS = 4;

    public FavoritesDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per song id, whatever its kind; addFavorite ignores a repeat.
        db.execSQL("CREATE TABLE favourites (" + SONG_COLUMNS + ", UNIQUE(sid))");
        // The same id can be recent once online and once offline.
        db.execSQL("CREATE TABLE recent (online INTEGER, " + SONG_COLUMNS + ", UNIQUE(online, sid))");
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " online INTEGER)");
        // pid holds playlists.id; the unique pair makes adding a song twice to one playlist a
        // no-op.
        db.execSQL("CREATE TABLE playlist_songs (pid INTEGER, " + SONG_COLUMNS
                + ", UNIQUE(pid, sid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(Song song) {
        // Index i here must name the same field as SONG_FIELDS[i]; swapping two entries stores
        // values under the wrong columns.
        String[] fields = {song.getId(), song.getCategoryId(), song.getCategoryName(),
                song.getArtist(), song.getUrl(), song.getArtwork(), song.getThumb(),
                song.getTitle(), song.getDuration(), song.getDescription(), song.getTotalRate(),
                song.getAverageRate(), song.getViews(), song.getDownloads()};
        ContentValues values = new ContentValues();
        for (int i = 0; i < SONG_FIELDS.length; i++)
            values.put(SONG_FIELDS[i], fields[i]);
        return values;
    }

    /** Songs of a query whose columns are SONG_FIELDS, in the query's order. */
    private ArrayList<Song> songs(String table, String where, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, SONG_FIELDS, where, args, null, null,
                "rowid DESC")) {
            while (c.moveToNext())
                songs.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                        c.getString(8), c.getString(9), c.getString(10), c.getString(11),
                        c.getString(12), c.getString(13)));
        }
        return songs;
    }

    private static String flag(boolean online) {
        // SQLite applies the column's INTEGER affinity to the bound text, so "1" matches the
        // stored 1.
        return online ? "1" : "0";
    }

    public ArrayList<Song> getFavoriteSongs() {
        return songs("favourites", null);
    }

    public boolean isFavorite(String songId) {
        try (Cursor c = getReadableDatabase().query("favourites", new String[]{"sid"}, "sid = ?",
                new String[]{songId}, null, null, null)) {
            // True when at least one row has the id.
            return c.moveToFirst();
        }
    }

    public void addFavorite(Song song) {
        getWritableDatabase().insertWithOnConflict("favourites", null, values(song),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(String songId) {
        getWritableDatabase().delete("favourites", "sid = ?", new String[]{songId});
    }

    /** Records a played song; it moves to the top of the recent list, once. */
    public void addRecent(Song song, boolean online) {
        ContentValues values = values(song);
        values.put("online", online ? 1 : 0);
        // REPLACE deletes the old row of the same kind and id and inserts a new one with a higher
        // rowid, so the song moves to the top of getRecentSongs.
        getWritableDatabase().insertWithOnConflict("recent", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Song> getRecentSongs(boolean online) {
        return songs("recent", "online = ?", flag(online));
    }

    public ArrayList<Playlist> getPlaylists(boolean online) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("playlists", new String[]{"id", "name"},
                "online = ?", new String[]{flag(online)}, null, null, "id")) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                ArrayList<String> details = new ArrayList<>();
                // The artwork of up to the four newest songs. For example, a playlist of two songs
                // gives two artworks here, and two padding entries are added below.
                for (Song song : getPlaylistSongs(id, online)) {
                    if (details.size() == DETAILS)
                        break;
                    details.add(song.getArtwork());
                }
                while (details.size() < DETAILS)
                    details.add(online ? null : "0");
                playlists.add(new Playlist(id, c.getString(1), details));
            }
        }
        return playlists;
    }

    /** Adds a playlist and returns the playlists of that kind, the new one included. */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlists", null, values);
        // Re-read so the caller's list includes the new row with its generated id.
        return getPlaylists(online);
    }

    public void deletePlaylist(String id, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Songs are deleted only if a playlist of that kind was deleted; an id of the other kind
        // leaves both tables unchanged.
        if (db.delete("playlists", "id = ? AND online = ?", new String[]{id, flag(online)}) > 0)
            db.delete("playlist_songs", "pid = ?", new String[]{id});
    }

    /** The songs of a playlist of that kind, newest first; none for a playlist of the other kind. */
    public ArrayList<Song> getPlaylistSongs(String id, boolean online) {
        // The subquery drops the rows when the id belongs to a playlist of the other kind.
        return songs("playlist_songs", "pid = ? AND pid IN (SELECT id FROM playlists WHERE online = ?)",
                id, flag(online));
    }

    public void addToPlaylist(String playlistId, Song song) {
        ContentValues values = values(song);
        values.put("pid", playlistId);
        getWritableDatabase().insertWithOnConflict("playlist_songs", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromPlaylist(String playlistId, String songId) {
        // Deletes by playlist and song id, without checking the playlist's kind.
        getWritableDatabase().delete("playlist_songs", "pid = ? AND sid = ?",
                new String[]{playlistId, songId});
    }
}
