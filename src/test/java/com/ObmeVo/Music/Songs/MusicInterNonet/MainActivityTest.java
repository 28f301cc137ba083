/*
 * Starts MainActivity under Robolectric and checks its first screen in three cases: the stub
 * server answers, the server is stopped, and the network is gone. Each test builds the activity,
 * waits through Host.settle for the background load, then reads the action bar, drawer menu,
 * fragments by tag and visible texts. The global AppData flags carry the online state that the
 * player later relies on. The error tests restart the server on the port it had, so the address
 * the app already holds reaches it again when retry is pressed.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.ui.model.Song;
import app.ui.music.DashboardFragment;
import app.ui.music.HomeFragment;
import run.Host;
import server.MusicServer;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithDrawerTitleDashboardAndHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Top hits appears only after the home data has loaded, so waiting for it lets every
        // assertion below see the finished screen; 5000 bounds the wait.
        Host.settle(() -> Host.visibleTexts(activity).contains("Top hits"), 5000);

        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        // Eight is the size of the drawer menu, so adding or removing a drawer entry changes this
        // count.
        assertEquals(8, activity.navigationView.getMenu().size());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        // Both tags must resolve at once, which means the dashboard and the home fragment are both
        // added at startup.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Dashboard")
                instanceof DashboardFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home")
                instanceof HomeFragment);
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(
                List.of("Home", "Recent", "Categories", "Latest", "More", "Top hits")));
        // the server answered, so the queue streams from it
        assertTrue(AppData.isOnline);
        assertTrue(AppData.isAppOpen);
    }

    @Test
    public void aServerErrorOnHomeShowsItAndRetryLoadsTheBanners() throws Exception {
        // The port is read before stopping so that the server restarted below listens where the
        // app already points.
        int port = server.getAddress().getPort();
        // Stopping before the activity is built makes its very first home request fail.
        server.stop(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(() -> Host.visibleTexts(activity).contains("Server error, please try again"),
                5000);
        assertTrue(Host.visibleTexts(activity).contains("Server error, please try again"));

        server = MusicServer.start(port, Host.CATALOGUE);
        // The retry button is the one the error view shows, and its click must reload the banners
        // from the restarted server.
        activity.findViewById(R.id.btn_empty_try).performClick();
        Host.settle(() -> Host.visibleTexts(activity).contains("Top hits"), 5000);
        assertTrue(Host.visibleTexts(activity).contains("Top hits"));
    }

    @Test
    public void offlineStartSwitchesThePlayerOfflineAndRetryOnlineSeedsAnOnlineQueue() {
        // goOffline returns the network it removed, so goOnline can restore that same network
        // later.
        NetworkInfo network = goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network there is no text to wait for, so a fixed 500 settle is used instead of a
        // condition.
        Host.settle(500);

        assertFalse(AppData.isOnline);
        View retry = activity.findViewById(R.id.btn_empty_try);
        assertTrue(retry.isShown());
        assertTrue(Host.visibleTexts(activity).contains("Home"));

        // the network is back: the retry seeds the queue, whose song streams as an online one
        goOnline(network);
        retry.performClick();
        // The now-playing button has nothing to start until the retry has put at least one song in
        // AppData.playList.
        Host.settle(() -> !AppData.playList.isEmpty(), 5000);
        activity.findViewById(R.id.btn_now_play).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        // Playback records the song in the recent list, so exactly one entry matching the queue's
        // first title shows that the online song really started.
        List<Song> recent = new FavoritesDatabase(Host.context()).getRecentSongs(true);
        assertEquals(1, recent.size());
        assertEquals(AppData.playList.get(0).getTitle(), recent.get(0).getTitle());
    }
}
