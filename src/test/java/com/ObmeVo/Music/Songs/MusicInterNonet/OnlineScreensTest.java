/*
 * Runs the online screens against the stub MusicServer and checks what they load: home banners,
 * search, categories, latest, all songs, albums, artist and server playlists, and the setting that
 * points the app at another server. A typical test opens a screen, waits through list for a
 * RecyclerView to reach an expected row count, then taps, scrolls or searches and follows any
 * activity it starts. Row counts are given in MusicServer.PAGE_SIZE, so 2 * PAGE_SIZE means a
 * second page was appended; fixed counts tie a test to the stub catalogue's contents. The failure
 * tests stop the server or drop the network, then check that a retry or the next scroll loads what
 * was missed.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.ui.model.Playlist;
import run.Host;
import server.MusicServer;

public class OnlineScreensTest extends AppTest {

    @Test
    public void homeBannerTapOpensTheBannersSongs() {
        MainActivity activity = start();
        // list returns the RecyclerView once it holds three rows, so the tap below always lands on
        // a bound position.
        RecyclerView banners = list(activity, R.id.rv_home_banner, 3);
        tap(banners, 1);
        // follow picks up the activity the tap started, here the banner's song list with the
        // banner's name as its title.
        SongByCatActivity songs = follow(activity, SongByCatActivity.class);
        RecyclerView rows = list(songs, R.id.rv_song_by_cat, 3);
        assertEquals("Broken Night", title(rows, 0, R.id.tv_song_title));
        assertEquals("Fresh finds", songs.mainToolbar.getTitle().toString());
    }

    @Test
    public void searchFromHomeShowsResultsAndANewSearchStartsAgain() {
        MainActivity activity = start();
        search(activity, "road");
        RecyclerView results = list(activity, R.id.rv_song_by_cat, 1);
        assertEquals("Quiet Road", title(results, 0, R.id.tv_song_title));
        assertEquals("road", activity.getSupportActionBar().getTitle().toString());

        search(activity, "ada stone");
        // Five rows in place of the previous single result show that the new search started over
        // instead of adding to the old list.
        list(activity, R.id.rv_song_by_cat, 5);
        // The space is kept URL-encoded as %20, so the whole two-word query reaches the server.
        assertEquals("ada%20stone", AppData.searchQuery);
    }

    @Test
    public void categoriesPageOnScrollAndATapOpensTheCategorysSongs() {
        MainActivity activity = start();
        tab(activity, "Categories");
        RecyclerView grid = list(activity, R.id.rv_cat, MusicServer.PAGE_SIZE);
        // A scroll far past the end reaches the last loaded row, and that is what triggers the
        // next page.
        grid.scrollBy(0, 10000);
        list(activity, R.id.rv_cat, 12);
        // Scrolling back to the top puts the first tile on screen so that tap can find its view.
        grid.scrollToPosition(0);
        Host.settle(100);
        tap(grid, 0);
        SongByCatActivity songs = follow(activity, SongByCatActivity.class);
        list(songs, R.id.rv_song_by_cat, 6);
        assertEquals("Pop", songs.mainToolbar.getTitle().toString());
    }

    @Test
    public void latestTabPagesNewestFirst() {
        MainActivity activity = start();
        tab(activity, "Latest");
        RecyclerView latest = list(activity, R.id.rv_latest, MusicServer.PAGE_SIZE);
        assertEquals("Empty Sky", title(latest, 0, R.id.tv_song_title));
        latest.scrollBy(0, 10000);
        // Two pages after one scroll show that the second page was appended rather than replacing
        // the first.
        list(activity, R.id.rv_latest, 2 * MusicServer.PAGE_SIZE);
    }

    @Test
    public void allSongsPageAndTheirSearchOpensResults() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_allsongs);
        RecyclerView songs = list(activity, R.id.rv_song_by_cat, MusicServer.PAGE_SIZE);
        assertEquals("All songs", activity.getSupportActionBar().getTitle().toString());
        songs.scrollBy(0, 10000);
        list(activity, R.id.rv_song_by_cat, 2 * MusicServer.PAGE_SIZE);

        search(activity, "night");
        // Searching from All songs shows the fragment tagged Search on top, with the query as the
        // title.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Search").isVisible());
        assertEquals("night", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumsOpenTheirSongsWhichFilterAndPlay() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_albums);
        RecyclerView albums = list(activity, R.id.rv_albums, MusicServer.PAGE_SIZE);
        tap(albums, 0);
        SongByCatActivity album = follow(activity, SongByCatActivity.class);
        RecyclerView songs = list(album, R.id.rv_song_by_cat, 3);

        search(album, "quiet");
        // Inside an album, search filters the rows already loaded; exactly one left means only
        // Quiet Road matches.
        Host.settle(() -> rows(album, R.id.rv_song_by_cat) == 1, 3000);
        songs.getLayoutManager().findViewByPosition(0).performClick();
        // Playing goes through a started service whose action is checked, and the queue position
        // must point at the tapped song.
        Intent play = shadowOf(album).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals("Quiet Road", AppData.playList.get(AppData.playPosition).getTitle());
        assertTrue(AppData.isOnline);
    }

    /**
     * Only the id and name are set in the Playlist, so the rows the screen shows must come from
     * the server.
     */
    static SongByServerPlaylistActivity serverPlaylist(String id, String name) {
        Intent intent = new Intent(Host.context(), SongByServerPlaylistActivity.class)
                .putExtra("item", new Playlist(id, name, null, new ArrayList<String>()));
        return Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
    }

    @Test
    public void serverPlaylistShowsItsSongsAndCount() {
        SongByServerPlaylistActivity activity = serverPlaylist("1", "Road trip");
        list(activity, R.id.rv_song_by_playlist, 5);
        // The count label is built from the number of rows, so 5 songs give "5 Songs".
        assertEquals("5 Songs", ((TextView) activity.findViewById(R.id.tv_playlist_no_song))
                .getText().toString());
    }

    @Test
    public void aStoppedServerShowsTheServerErrorAndRetryBringsTheRowsBack() throws Exception {
        MainActivity activity = start();
        int port = server.getAddress().getPort();
        server.stop(0);
        drawer(activity, R.id.nav_allsongs);
        Host.settle(() -> Host.visibleTexts(activity).contains("Server error, please try again"),
                5000);
        assertTrue(Host.visibleTexts(activity).contains("Server error, please try again"));

        // The server restarts on the same port, this time reading the catalogue file by path.
        server = MusicServer.start(port, java.nio.file.Paths.get("stubs/server/catalogue.txt"));
        // The retry button is looked up among views actually shown, and its click must bring back
        // the first page.
        shown(activity.getWindow().getDecorView(), R.id.btn_empty_try).performClick();
        list(activity, R.id.rv_song_by_cat, MusicServer.PAGE_SIZE);
    }

    /** The list shows a page; a scroll while offline keeps it; once online a scroll adds the next. */
    static void pageAfterOffline(Activity activity, int id, int rows) {
        // The helper waits for the first page before dropping the network, so the offline scroll
        // is the one that would fetch page two.
        RecyclerView list = list(activity, id, MusicServer.PAGE_SIZE);
        NetworkInfo network = goOffline();
        scrollDown(list);
        // Offline, the list keeps exactly one page, and the failed load adds no rows.
        assertEquals(MusicServer.PAGE_SIZE, rows(activity, id));
        goOnline(network);
        // This scroll, made after going online, is what loads the missed page, so an offline
        // attempt must not block later loads.
        scrollDown(list);
        list(activity, id, rows);
    }

    @Test
    public void aPageMissedOfflineLoadsOnTheNextScrollOnline() {
        MainActivity activity = start();
        // A one-letter query matches enough songs for at least a second page.
        search(activity, "e");
        pageAfterOffline(activity, R.id.rv_song_by_cat, 2 * MusicServer.PAGE_SIZE);
        // Back leaves the search results for the home tabs before the other lists are tried.
        activity.onBackPressed();
        Host.settle(200);
        tab(activity, "Categories");
        pageAfterOffline(activity, R.id.rv_cat, 12);
        tab(activity, "Latest");
        pageAfterOffline(activity, R.id.rv_latest, 2 * MusicServer.PAGE_SIZE);
        drawer(activity, R.id.nav_albums);
        pageAfterOffline(activity, R.id.rv_albums, 12);
        drawer(activity, R.id.nav_allsongs);
        pageAfterOffline(activity, R.id.rv_song_by_cat, 2 * MusicServer.PAGE_SIZE);
    }

    @Test
    public void aCategoriesPageTheServerFailsDropsItsFooterAndLoadsOnTheNextScroll()
            throws Exception {
        MainActivity activity = start();
        tab(activity, "Categories");
        RecyclerView grid = list(activity, R.id.rv_cat, MusicServer.PAGE_SIZE);
        int port = server.getAddress().getPort();
        server.stop(0);
        scrollDown(grid);
        // With the server down, the count settles back at one page, so the footer row added for
        // the load has been removed.
        Host.settle(() -> rows(activity, R.id.rv_cat) == MusicServer.PAGE_SIZE, 3000);
        assertEquals(MusicServer.PAGE_SIZE, rows(activity, R.id.rv_cat));

        server = MusicServer.start(port, Host.CATALOGUE);
        scrollDown(grid);
        list(activity, R.id.rv_cat, 12);
    }

    @Test
    public void searchSendsTheWholeQueryAndANewSearchDropsTheOldRequest() {
        MainActivity activity = start();
        search(activity, "cleo & jo");
        RecyclerView results = list(activity, R.id.rv_song_by_cat, 1);
        assertEquals("Electric Song", title(results, 0, R.id.tv_song_title));

        // the first search's request is still on its way when the second is made
        List<Runnable> requests = new ArrayList<>();
        // Each AsyncTask is queued instead of run, holding both new search requests until the test
        // releases them.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        search(activity, "ada stone");
        search(activity, "road");
        // The executor is restored before the queued tasks run, so any task they start goes to the
        // normal pool.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The queued requests run in order, "ada stone" first; a single Quiet Road row afterwards
        // proves that the older request's result was dropped.
        requests.forEach(Runnable::run);
        results = list(activity, R.id.rv_song_by_cat, 1);
        // The extra settle gives a late result from the dropped request time to show if it was not
        // really dropped.
        Host.settle(300);
        assertEquals(1, rows(activity, R.id.rv_song_by_cat));
        assertEquals("Quiet Road", title(results, 0, R.id.tv_song_title));
    }

    /**
     * Builds the song list screen directly from the type, id and name extras, with no tap needed.
     */
    static SongByCatActivity songsOf(String type, String id, String name) {
        Intent intent = new Intent(Host.context(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
    }

    @Test
    public void artistSongsAskForTheWholeNameAndAPlaylistPageMissedOfflineLoadsLater() {
        // With an empty id, the artist's name, ampersand included, selects the songs, and only one
        // song matches it.
        SongByCatActivity artist = songsOf("Artist", "", "Cleo & Jo");
        RecyclerView songs = list(artist, R.id.rv_song_by_cat, 1);
        assertEquals("Electric Song", title(songs, 0, R.id.tv_song_title));

        // The same paging check runs on a playlist opened as a song list, where 12 rows are
        // expected in total.
        pageAfterOffline(songsOf("Playlists", "3", "Long drive"), R.id.rv_song_by_cat, 12);
    }

    @Test
    public void serverPlaylistPagesKeepTheScrollAndAPageMissedOfflineLoadsLater() {
        SongByServerPlaylistActivity activity = serverPlaylist("3", "Long drive");
        pageAfterOffline(activity, R.id.rv_song_by_playlist, 12);
        RecyclerView songs = list(activity, R.id.rv_song_by_playlist, 12);
        // A first visible position above 0 shows that appending the second page did not reset the
        // scroll to the top.
        assertTrue(((LinearLayoutManager) songs.getLayoutManager())
                .findFirstVisibleItemPosition() > 0);
        assertEquals("12 Songs", ((TextView) activity.findViewById(R.id.tv_playlist_no_song))
                .getText().toString());
    }

    @Test
    public void settingsPointTheAppAtAnotherServer() {
        MainActivity main = start();
        drawer(main, R.id.nav_settings);
        Host.settle(300);
        SettingActivity settings = follow(main, SettingActivity.class);
        ((TextView) settings.findViewById(R.id.et_server_url)).setText("http://127.0.0.1:9/");
        // Saving takes the address typed into the field and closes the settings screen.
        settings.findViewById(R.id.btn_save_server).performClick();

        assertTrue(settings.isFinishing());
        // The home endpoint is the saved base address followed by "home".
        assertEquals("http://127.0.0.1:9/home", AppData.homeUrl);
        AppData.loadServer(Host.context());
        // songsUrl is read after loadServer reloads the stored setting, so a match shows the new
        // address was persisted and every endpoint comes from it.
        assertEquals("http://127.0.0.1:9/songs?page=", AppData.songsUrl);
    }
}
