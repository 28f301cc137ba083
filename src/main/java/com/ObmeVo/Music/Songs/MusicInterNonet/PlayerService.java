/*
 * Runs playback as a started service driven only by intents. One static MediaPlayer is shared with
 * the screens, which read it to decide whether their button shows Stop. It is created on the first
 * play, reused through reset, and released and nulled on stop. Preparation is asynchronous, so
 * sound starts in onPrepared, after play has already recorded the song and posted it on the bus.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.GlobalBus;

import app.ui.model.Song;

/**
 * Plays the shared queue: "action.ACTION_PLAY" plays AppData.playList at AppData.playPosition
 * (its stream URL online, its file path offline), "action.ACTION_STOP" stops and ends the service.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing, and the service keeps running.
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action))
            play();
        else if ("action.ACTION_STOP".equals(action))
            stop();
        return START_NOT_STICKY;
    }

    private void play() {
        // A position outside the queue, such as -1 or one equal to its size, leaves the player
        // untouched.
        if (AppData.playPosition < 0 || AppData.playPosition >= AppData.playList.size())
            return;
        Song song = AppData.playList.get(AppData.playPosition);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        } else {
            // reset returns a used player to the idle state, where setDataSource is allowed again.
            player.reset();
        }
        try {
            player.setDataSource(song.getUrl());
            player.prepareAsync();
        } catch (Exception e) {
            // a song that can't be opened plays nothing; the next ACTION_PLAY starts afresh
            player.reset();
            return;
        }
        new FavoritesDatabase(this).addRecent(song, AppData.isOnline);
        // BaseActivity's bus listener receives the song and shows it with the Stop label.
        GlobalBus.getBus().post(song);
    }

    private void stop() {
        if (player != null) {
            player.release();
            // Nulling the field is what the screens' null checks treat as not playing.
            player = null;
        }
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.reset();
        // Returning true marks the error as handled, so no completion callback follows; the idle
        // player waits for the next ACTION_PLAY.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
