package com.ObmeVo.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.ObmeVo.Music.Songs.MusicInterNonet.BaseActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.Locale;

import app.ui.listener.ItemClickListener;

/**
 * Helper each screen keeps: it hands list clicks to the screen's listener, tells whether the
 * network is up, and keeps the now-playing panel in step with the shared queue.
 */
public class MusicController {

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final Activity activity;
    private final ItemClickListener listener;

    public MusicController(Activity activity) {
        this(activity, null);
    }

    public MusicController(Activity activity, ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void handleItemClick(int position, String type) {
        if (listener != null)
            listener.onClick(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setupWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /** 185000 ms gives "3:05". */
    public String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getArtUri(int albumId) {
        return ContentUris.withAppendedId(ALBUM_ART, albumId);
    }

    /** Shows the queue's current song in the now-playing panel, when there is one. */
    public void refresh() {
        if (activity instanceof BaseActivity && AppData.playPosition >= 0
                && AppData.playPosition < AppData.playList.size())
            ((BaseActivity) activity).updateNowPlaying(
                    AppData.playList.get(AppData.playPosition), "queue");
    }

    /**
     * No network at the start: a queue still empty will play device files. A filled queue keeps
     * the flag its list set.
     */
    public void onOfflineMode() {
        if (AppData.playList.isEmpty())
            AppData.isOnline = false;
    }

    /** The server answered: a queue still empty will stream from it. */
    public void onDataLoaded() {
        if (AppData.playList.isEmpty())
            AppData.isOnline = true;
    }
}
