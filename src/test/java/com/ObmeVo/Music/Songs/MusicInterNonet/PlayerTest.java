package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.GlobalBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.model.Song;
import run.Host;

public class PlayerTest extends AppTest {

    static String nowPlaying(BaseActivity activity) {
        return ((TextView) activity.miniPlayer.findViewById(R.id.tv_now_title)).getText()
                .toString();
    }

    /** Whether the player's source is that URL or path. */
    static boolean playing(String source) {
        return DataSource.toDataSource(source).equals(shadowOf(PlayerService.player).getDataSource());
    }

    static String audio(int id) {
        return AppData.serverUrl + "audio/" + id + ".mp3";
    }

    static void play(int position) {
        AppData.playPosition = position;
        Host.context().startService(new Intent(Host.context(), PlayerService.class)
                .setAction("action.ACTION_PLAY"));
        Host.settle(200);
    }

    @Test
    public void aTappedSongPlaysShowsInThePanelAndIsRecent() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_allsongs);
        RecyclerView songs = list(activity, R.id.rv_song_by_cat, 10);
        songs.getLayoutManager().findViewByPosition(2).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);

        assertTrue(PlayerService.player.isPlaying());
        assertTrue(playing(audio(3)));
        assertEquals("Blue Shore", nowPlaying(activity));

        songs.getLayoutManager().findViewByPosition(3).performClick();
        Host.settle(() -> playing(audio(4)) && PlayerService.player.isPlaying(),
                3000);
        assertEquals("Late Storm", nowPlaying(activity));

        drawer(activity, R.id.nav_home);
        tab(activity, "Recent");
        RecyclerView recent = list(activity, R.id.rv_recent, 2);
        assertEquals("Late Storm", title(recent, 0, R.id.tv_song_title));
    }

    @Test
    public void thePanelButtonStopsAndDestroyingMainWhileNothingPlaysStopsTheService() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Host.settle(() -> !AppData.playList.isEmpty(), 5000);
        // the home answer seeded the queue: the panel's button plays its current song
        activity.findViewById(R.id.btn_now_play).performClick();
        Host.settle(() -> PlayerService.player != null && PlayerService.player.isPlaying(), 3000);
        assertTrue(Host.running(PlayerService.class));

        activity.findViewById(R.id.btn_now_play).performClick();
        Host.settle(300);
        assertNull(PlayerService.player);
        assertFalse(Host.running(PlayerService.class));

        play(0);
        PlayerService.player.pause();
        controller.pause().stop().destroy();
        Host.settle(300);
        assertFalse(AppData.isAppOpen);
        assertNull(PlayerService.player);
        assertFalse(Host.running(PlayerService.class));
    }

    @Test
    public void reopenedWhileADeviceSongPlaysThePanelSaysStopAndTheQueueStaysOnTheDevice() {
        Song device = new Song("5", "", "", "Ada", Host.musicFolder() + "Quartz_Rain.mp3", "5",
                "5", "Quartz Rain", "3:00", "", "0", "0", "0", "0");
        Host.playable(device.getUrl());
        AppData.isOnline = false;
        AppData.playList.add(device);
        play(0);
        assertTrue(PlayerService.player.isPlaying());

        // the app starts again while the song plays, and the server answers
        MainActivity activity = start();
        Host.settle(500);
        assertEquals("Quartz Rain", nowPlaying(activity));
        assertEquals("Stop", ((Button) activity.findViewById(R.id.btn_now_play)).getText()
                .toString());
        assertFalse(AppData.isOnline);
    }

    @Test
    public void aPositionOutsideTheQueueOrASongThatFailsPlaysNothingAndTheNextOnePlays() {
        Song broken = new Song("1", "", "", "A", "http://127.0.0.1:9/broken.mp3", "", "",
                "Broken", "1:00", "", "0", "0", "0", "0");
        Song good = new Song("2", "", "", "B", Host.musicFolder() + "good.mp3", "5", "5",
                "Good", "1:00", "", "0", "0", "0", "0");
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getUrl()),
                new java.io.IOException("unreadable"));
        Host.playable(good.getUrl());
        AppData.isOnline = false;
        AppData.playList.addAll(Arrays.asList(broken, good));

        play(7);
        assertNull(PlayerService.player);
        play(0);
        assertFalse(PlayerService.player.isPlaying());
        play(1);
        assertTrue(PlayerService.player.isPlaying());
        assertTrue(playing(good.getUrl()));
        ArrayList<Song> recent = new FavoritesDatabase(Host.context()).getRecentSongs(false);
        assertEquals(1, recent.size());
        assertEquals("Good", recent.get(0).getTitle());
    }

    @Test
    public void thePanelFollowsTheBusWhileTheScreenIsStarted() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(500);
        Song announced = new Song("9", "", "", "Eve", "", "", "", "Announced", "1:00", "", "0",
                "0", "0", "0");
        GlobalBus.getBus().post(announced);
        assertEquals("Announced", nowPlaying(controller.get()));

        controller.pause().stop();
        GlobalBus.getBus().post(new Song("10", "", "", "Eve", "", "", "", "Later", "1:00", "",
                "0", "0", "0", "0"));
        assertEquals("Announced", nowPlaying(controller.get()));
    }
}
