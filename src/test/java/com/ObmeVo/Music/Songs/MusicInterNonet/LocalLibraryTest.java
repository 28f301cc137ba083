package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ui.model.Playlist;
import app.ui.model.Song;
import run.Host;

public class LocalLibraryTest extends AppTest {

    /**
     * Opened in deviceMusic; it shares storage with the app's own database objects.
     */
    FavoritesDatabase database;

    @Before
    public void deviceMusic() {
        Host.fillDeviceMusic();
        database = new FavoritesDatabase(Host.context());
    }

    /**
     * An online song by Ada Stone whose URL lies under AppData.serverUrl + "audio/".
     */
    static Song online(String id, String title) {
        return new Song(id, "", "", "Ada Stone", AppData.serverUrl + "audio/" + id + ".mp3", "",
                "", title, "2:00", "", "0", "0", "0", "0");
    }

    /**
     * Uses findViewById, which returns the first match whether it is shown or not, unlike shown.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a name in the add-playlist dialog and presses Add; returns whether it stayed open. */
    static boolean addPlaylist(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        Host.settle(50);
        return dialog.isShowing();
    }

    /**
     * With no favourites, the screen shows "No songs found". Once two favourites are stored,
     * selecting the drawer item again lists both. Searching "golden" narrows the list to one row,
     * and clicking that row plays Golden Train, with isOnline still true.
     */
    @Test
    public void favouritesListTheMarkedSongsFilterAndPlay() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_favourite);
        assertTrue(Host.visibleTexts(activity).contains("No songs found"));

        database.addFavorite(online("1", "Quiet Road"));
        database.addFavorite(online("2", "Golden Train"));
        // Selecting the item again makes the screen read the database afresh.
        drawer(activity, R.id.nav_favourite);
        RecyclerView songs = list(activity, R.id.rv_song_by_cat, 2);
        search(activity, "golden");
        Host.settle(() -> rows(activity, R.id.rv_song_by_cat) == 1, 3000);
        // A click on the row view itself rather than a touch, so the row's layout position does
        // not matter.
        songs.getLayoutManager().findViewByPosition(0).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        assertEquals("Golden Train", AppData.playList.get(AppData.playPosition).getTitle());
        assertTrue(AppData.isOnline);
    }

    /**
     * A blank name is refused: the dialog stays open and nothing is stored. "Road trip" closes the
     * dialog and shows a toast. Songs stored directly then show in the grid, and opening the
     * playlist shows "2 Songs".
     */
    @Test
    public void myPlaylistsRefuseABlankNameAndOpenAPlaylistWithItsSongs() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_myplaylist);
        assertTrue(Host.visibleTexts(activity).contains("No playlists found"));
        shown(activity.getWindow().getDecorView(), R.id.button_add_myplaylist).performClick();
        assertTrue(addPlaylist("   "));
        assertTrue(database.getPlaylists(true).isEmpty());
        assertFalse(addPlaylist("Road trip"));
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());

        Playlist playlist = database.getPlaylists(true).get(0);
        database.addToPlaylist(playlist.getId(), online("1", "Quiet Road"));
        database.addToPlaylist(playlist.getId(), online("6", "Northern City"));
        RecyclerView grid = list(activity, R.id.rv_myplaylist, 1);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        SongByMyPlaylistActivity songs = follow(activity, SongByMyPlaylistActivity.class);
        list(songs, R.id.rv_song_by_playlist, 2);
        assertEquals("2 Songs", text(songs, R.id.tv_playlist_no_song));
    }

    /**
     * The downloads scan is held back by queueing AsyncTask work in scans instead of running it.
     * Back is pressed before the scan runs, and then the queued scan is run. The title back at
     * "Home" shows the app survived the late scan.
     */
    @Test
    public void leavingDownloadsBeforeItsScanRunsKeepsTheAppRunning() {
        MainActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Runnable> scans = new ArrayList<>();
        // Every AsyncTask started from here until the reset below lands in scans and does not run.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        drawer(activity, R.id.nav_downloads);
        activity.onBackPressed();
        Host.settle(200);
        // The executor is reset before the held scan runs, so any AsyncTask started from then on
        // runs again.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(1, scans.size());
        scans.get(0).run();
        Host.settle(200);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Opening downloads asks for WRITE_EXTERNAL_STORAGE. A denial shows a toast. After a grant,
     * the four device songs are listed; position 2 is Carriage, which plays from its file in the
     * app's folder, and isOnline is false.
     */
    @Test
    public void downloadsAskForStorageThenListTheAppsMusicWhichPlaysOffline() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_downloads);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission is needed to show downloads",
                ShadowToast.getTextOfLatestToast());

        // The permission is granted in the shadow first, so a check of it by the app agrees with
        // the result passed in.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView songs = list(activity, R.id.rv_song_by_cat, 4);
        assertEquals("Downloads", activity.getSupportActionBar().getTitle().toString());
        songs.getLayoutManager().findViewByPosition(2).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        assertFalse(AppData.isOnline);
        // addDeviceSong names each file after its title with spaces turned into underscores;
        // Carriage has no spaces.
        assertEquals(Host.musicFolder() + "Carriage.mp3",
                AppData.playList.get(AppData.playPosition).getUrl());
    }

    /**
     * The library lists two albums. Tapping the second opens Night Trains with its two songs, and
     * clicking the second of those plays Depot offline.
     */
    @Test
    public void theMusicLibrarysAlbumsOpenTheirDeviceSongs() {
        MainActivity main = start();
        drawer(main, R.id.nav_music_library);
        OfflineMusicActivity library = follow(main, OfflineMusicActivity.class);
        RecyclerView albums = list(library, R.id.rv_albums, 2);
        // A touch tap, so the album grid must be laid out with the row at position 1 on screen.
        tap(albums, 1);
        SongByOfflineActivity album = follow(library, SongByOfflineActivity.class);
        RecyclerView songs = list(album, R.id.rv_song_by_cat, 2);
        assertEquals("Night Trains", album.mainToolbar.getTitle().toString());
        songs.getLayoutManager().findViewByPosition(1).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        assertEquals("Depot", AppData.playList.get(AppData.playPosition).getTitle());
        assertFalse(AppData.isOnline);
    }

    /**
     * Opens the music library, turns its pager to the page at index 1, adds the playlist "Trip"
     * through the dialog and opens it. It builds the intent's activity here rather than through
     * follow because it returns the controller, which lets tests pause and resume the playlist
     * screen.
     */
    ActivityController<SongByOFFPlaylistActivity> openOfflinePlaylist() {
        MainActivity main = start();
        drawer(main, R.id.nav_music_library);
        OfflineMusicActivity library = follow(main, OfflineMusicActivity.class);
        library.<androidx.viewpager.widget.ViewPager>findViewById(R.id.pager_offline)
                .setCurrentItem(1);
        Host.settle(200);
        shown(library.getWindow().getDecorView(), R.id.button_add_myplaylist).performClick();
        // The return value is ignored; the grid check below shows whether the playlist was added.
        addPlaylist("Trip");
        RecyclerView grid = list(library, R.id.rv_myplaylist, 1);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(),
                intent.getComponent().getClassName());
        ActivityController<SongByOFFPlaylistActivity> controller =
                Robolectric.buildActivity(SongByOFFPlaylistActivity.class, intent).setup();
        Host.settle(200);
        return controller;
    }

    /**
     * Each picker row view is itself the CheckBox, so a click toggles that row. Pressing done must
     * then finish the picker.
     */
    static void pick(SongPickerActivity picker, int... positions) {
        RecyclerView songs = picker.findViewById(R.id.rv_pick);
        for (int position : positions)
            ((CheckBox) songs.getLayoutManager().findViewByPosition(position)).performClick();
        picker.findViewById(R.id.btn_pick_done).performClick();
        assertTrue(picker.isFinishing());
    }

    /**
     * A new offline playlist shows "0 Songs". Add opens a picker of the four device songs, and
     * picking rows 0 and 3 stores two songs. Edit opens a picker of the playlist's two songs, and
     * picking row 0 takes it out, which leaves "1 Songs".
     */
    @Test
    public void anOfflinePlaylistGetsSongsFromTheDeviceAndLosesTheEditedOnes() {
        ActivityController<SongByOFFPlaylistActivity> controller = openOfflinePlaylist();
        SongByOFFPlaylistActivity playlist = controller.get();
        assertEquals("0 Songs", text(playlist, R.id.tv_playlist_no_song));
        assertTrue(Host.visibleTexts(playlist).contains("No songs found"));

        playlist.findViewById(R.id.ll_add_2_offplay).performClick();
        Add2OfflinePlaylistActivity add = follow(playlist, Add2OfflinePlaylistActivity.class);
        list(add, R.id.rv_pick, 4);
        pick(add, 0, 3);
        // The playlist screen shows the picker's result only once it goes through pause and
        // resume.
        controller.pause().resume();
        list(playlist, R.id.rv_song_by_playlist, 2);
        assertEquals("2 Songs", text(playlist, R.id.tv_playlist_no_song));

        playlist.findViewById(R.id.ll_edit).performClick();
        SelectSongActivity edit = follow(playlist, SelectSongActivity.class);
        list(edit, R.id.rv_pick, 2);
        pick(edit, 0);
        controller.pause().resume();
        list(playlist, R.id.rv_song_by_playlist, 1);
        assertEquals("1 Songs", text(playlist, R.id.tv_playlist_no_song));
    }

    /**
     * With no songs, adding to the queue only shows a toast. With two songs stored, an offline
     * queue of one grows to three. An online queue asks first; once that is confirmed, it becomes
     * the playlist's two songs and plays offline. Deleting asks, then removes the playlist and
     * finishes the screen.
     */
    @Test
    public void anOfflinePlaylistJoinsTheQueueAndIsDeleted() {
        ActivityController<SongByOFFPlaylistActivity> controller = openOfflinePlaylist();
        SongByOFFPlaylistActivity playlist = controller.get();
        playlist.findViewById(R.id.ll_addQueue).performClick();
        assertEquals("No songs to add to the queue", ShadowToast.getTextOfLatestToast());
        String id = database.getPlaylists(false).get(0).getId();
        database.addToPlaylist(id, deviceSong("3", "Carriage"));
        database.addToPlaylist(id, deviceSong("4", "Depot"));
        controller.pause().resume();
        list(playlist, R.id.rv_song_by_playlist, 2);

        // an offline queue gets the playlist at its end
        AppData.isOnline = false;
        AppData.playList.clear();
        AppData.playList.add(deviceSong("1", "Anchor"));
        playlist.findViewById(R.id.ll_addQueue).performClick();
        // The one song already queued plus the playlist's two.
        assertEquals(3, AppData.playList.size());
        assertEquals("Queue updated", ShadowToast.getTextOfLatestToast());

        // an online queue is replaced, once confirmed, and plays from the playlist's first song
        AppData.isOnline = true;
        playlist.findViewById(R.id.ll_addQueue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // The wait for the player matters here: playback starts after the confirm button's click.
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        assertEquals(2, AppData.playList.size());
        assertEquals("Depot", AppData.playList.get(AppData.playPosition).getTitle());
        assertFalse(AppData.isOnline);

        playlist.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Host.settle(50);
        assertTrue(playlist.isFinishing());
        assertTrue(database.getPlaylists(false).isEmpty());
    }

    /**
     * A device song file under the app's folder, named with the title as given. Its artist is
     * always Ben Rivers and both artwork slots hold "2".
     */
    static Song deviceSong(String id, String title) {
        return new Song(id, "", "", "Ben Rivers", Host.musicFolder() + title + ".mp3", "2", "2",
                title, "3:00", "", "0", "0", "0", "0");
    }

    /**
     * SongByOfflineActivity reads its type, id and name extras. Artist with id 1 lists Ada Stone's
     * two songs, with Anchor first. Playlists with a database id lists that offline playlist's
     * songs.
     */
    @Test
    public void deviceSongsOfAnArtistOrAnOfflinePlaylistByIntent() {
        Intent artist = new Intent(Host.context(), SongByOfflineActivity.class)
                .putExtra("type", "Artist").putExtra("id", "1").putExtra("name", "Ada Stone");
        SongByOfflineActivity songs =
                Robolectric.buildActivity(SongByOfflineActivity.class, artist).setup().get();
        RecyclerView rows = list(songs, R.id.rv_song_by_cat, 2);
        assertEquals("Anchor", title(rows, 0, R.id.tv_song_title));

        String id = database.addPlaylist("Trip", false).get(0).getId();
        database.addToPlaylist(id, deviceSong("4", "Depot"));
        Intent playlist = new Intent(Host.context(), SongByOfflineActivity.class)
                .putExtra("type", "Playlists").putExtra("id", id).putExtra("name", "Trip");
        SongByOfflineActivity trip =
                Robolectric.buildActivity(SongByOfflineActivity.class, playlist).setup().get();
        rows = list(trip, R.id.rv_song_by_cat, 1);
        assertEquals("Depot", title(rows, 0, R.id.tv_song_title));
    }
}
