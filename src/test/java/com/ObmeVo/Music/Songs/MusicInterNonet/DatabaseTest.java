/*
 * Tests FavoritesDatabase on its own, over Robolectric's application, with no app host or server:
 * recent songs, playlists kept apart by the online flag, and playlist details. Each test uses a
 * new database object, and the assertions expect the tables to be empty when the test starts.
 * Titles and artwork strings built from song ids let the tests check order and content.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ObmeVo.utils.FavoritesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.model.Playlist;
import app.ui.model.Song;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The field initializer runs for each test instance, so every test opens its own
     * FavoritesDatabase.
     */
    final FavoritesDatabase database = new FavoritesDatabase(RuntimeEnvironment.getApplication());

    /** A song whose artwork is "art" + id online, its album id offline. */
    static Song song(String id) {
        // The same "art" + id goes in both the sixth and seventh arguments, so details read the
        // same for online and offline playlists.
        return new Song(id, "", "", "Artist", "/music/" + id + ".mp3", "art" + id, "art" + id,
                "Song " + id, "1:00", "", "0", "0", "0", "0");
    }

    /**
     * Keeps the order the database returned the songs in.
     */
    static ArrayList<String> titles(ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs)
            titles.add(song.getTitle());
        return titles;
    }

    /**
     * Adding 1, 2 and then 1 again gives [Song 1, Song 2]: a repeated song moves to the front and
     * is not listed twice. Song 3, recorded offline, appears only in the offline list.
     */
    @Test
    public void recentSongsAreNewestFirstEachOnceAndKeptApartByTheOnlineFlag() {
        database.addRecent(song("1"), true);
        database.addRecent(song("2"), true);
        database.addRecent(song("1"), true);
        database.addRecent(song("3"), false);

        assertEquals(Arrays.asList("Song 1", "Song 2"), titles(database.getRecentSongs(true)));
        assertEquals(Arrays.asList("Song 3"), titles(database.getRecentSongs(false)));
    }

    @Test
    public void playlistsAreKeptApartByTheOnlineFlag() {
        // addPlaylist returns every playlist of that kind once the new one is added, so online
        // holds just Road.
        ArrayList<Playlist> online = database.addPlaylist("Road", true);
        ArrayList<Playlist> offline = database.addPlaylist("Home", false);
        assertEquals(1, online.size());
        assertEquals("Home", offline.get(0).getTitle());
        database.addToPlaylist(online.get(0).getId(), song("1"));

        assertEquals(1, database.getPlaylistSongs(online.get(0).getId(), true).size());
        // the same id asked for as an offline playlist is not that playlist
        assertTrue(database.getPlaylistSongs(online.get(0).getId(), false).isEmpty());
        // The offline flag with an online playlist's id deletes nothing; Road is still there.
        database.deletePlaylist(online.get(0).getId(), false);
        assertEquals(1, database.getPlaylists(true).size());
    }

    /**
     * Details take artwork from the four newest songs of a playlist. With songs 1 to 5 online,
     * this gives art5, art4, art3, art2, and art1 is left out. One offline song is padded with
     * "0". After songs 5 to 2 are removed, the online playlist starts with art1 and its fourth
     * slot is null: online padding is null, offline padding is "0".
     */
    @Test
    public void detailsHoldFourEntriesFromTheNewestSongsPaddedByKind() {
        String online = database.addPlaylist("Road", true).get(0).getId();
        String offline = database.addPlaylist("Home", false).get(0).getId();
        for (String id : Arrays.asList("1", "2", "3", "4", "5"))
            database.addToPlaylist(online, song(id));
        database.addToPlaylist(offline, song("7"));

        assertEquals(Arrays.asList("art5", "art4", "art3", "art2"),
                database.getPlaylists(true).get(0).getDetails());
        assertEquals(Arrays.asList("art7", "0", "0", "0"),
                database.getPlaylists(false).get(0).getDetails());
        database.removeFromPlaylist(online, "5");
        database.removeFromPlaylist(online, "4");
        database.removeFromPlaylist(online, "3");
        database.removeFromPlaylist(online, "2");
        assertEquals("art1", database.getPlaylists(true).get(0).getDetails().get(0));
        assertNull(database.getPlaylists(true).get(0).getDetails().get(3));
    }

    @Test
    public void deletingAPlaylistTakesItsSongsWithIt() {
        String id = database.addPlaylist("Home", false).get(0).getId();
        database.addToPlaylist(id, song("1"));
        database.deletePlaylist(id, false);

        assertTrue(database.getPlaylists(false).isEmpty());
        assertTrue(database.getPlaylistSongs(id, false).isEmpty());
        String next = database.addPlaylist("Again", false).get(0).getId();
        assertTrue(database.getPlaylistSongs(next, false).isEmpty());
    }
}
