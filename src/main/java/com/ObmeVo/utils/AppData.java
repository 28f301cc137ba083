package com.ObmeVo.utils;

import android.content.Context;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.Song;

/**
 * State shared by every screen, and the music server's URLs, all built from the one server
 * address kept in the settings.
 */
public class AppData {

    public static final String PREFS = "settings";
    public static final String KEY_SERVER = "server_url";

    public static boolean isAppOpen = false;
    // whether the queue in playList streams from the server or plays device files
    public static boolean isOnline = true;
    public static ArrayList<Song> playList = new ArrayList<>();
    public static int playPosition = 0;
    public static ArrayList<Album> albums = new ArrayList<>();
    public static String searchQuery = "";

    public static String serverUrl, apiUrl, homeUrl, categoryUrl, albumUrl, latestSongsUrl,
            songsUrl, searchUrl, urlSongsByCategory, urlSongsByAlbum, urlSongsByArtist,
            urlSongsByPlaylist;

    /**
     * Reads the server address from the settings (the string resource server_url by default) and
     * builds every URL from it. The screens append the page, id, name or query.
     */
    public static void loadServer(Context context) {
        String server = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_SERVER, context.getString(R.string.server_url));
        serverUrl = server.endsWith("/") ? server : server + "/";
        apiUrl = serverUrl + "api";
        homeUrl = serverUrl + "home";
        categoryUrl = serverUrl + "categories?page=";
        albumUrl = serverUrl + "albums?page=";
        latestSongsUrl = serverUrl + "latest?page=";
        songsUrl = serverUrl + "songs?page=";
        searchUrl = serverUrl + "search?q=";
        urlSongsByCategory = serverUrl + "songs?category=";
        urlSongsByAlbum = serverUrl + "songs?album=";
        urlSongsByArtist = serverUrl + "songs?artist=";
        urlSongsByPlaylist = serverUrl + "songs?playlist=";
    }

    public static void saveServer(Context context, String server) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SERVER, server.trim()).apply();
        loadServer(context);
    }
}
