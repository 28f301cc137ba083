package com.ObmeVo.utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.ui.listeners.DataReadyListener;
import app.ui.model.Album;

/**
 * Loads the local data off the main thread: the device's albums into AppData.albums when that is
 * still empty. Then tells the listener on the main thread.
 */
public class DataLoader {

    private final Activity activity;
    private final DataReadyListener listener;

    public DataLoader(Activity activity, DataReadyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (AppData.albums.isEmpty())
                    loadAlbums();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onReady();
            }
        }.execute();
    }

    private void loadAlbums() {
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART};
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String art = "file://" + cursor.getString(3);
                AppData.albums.add(new Album(String.valueOf(cursor.getLong(0)),
                        cursor.getString(1), art, art, cursor.getString(2)));
            }
        } catch (RuntimeException e) {
            // no media store to read: the albums stay empty
        }
    }
}
