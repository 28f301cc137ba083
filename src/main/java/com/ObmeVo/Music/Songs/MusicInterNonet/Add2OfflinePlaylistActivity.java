/*
 * A SongPickerActivity whose loadSongs queries MediaStore for every music file on external
 * storage, sorted by title, and turns each row into a Song. actionText names the add string. apply
 * stores one song in the playlist identified by playlistId, through the database member.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.database.Cursor;
import android.provider.MediaStore;

import com.ObmeVo.utils.MusicController;

import java.util.ArrayList;

import app.ui.model.Song;

/** Picks songs from the device's music to add to the offline playlist "pid". */
public class Add2OfflinePlaylistActivity extends SongPickerActivity {

    @Override
    ArrayList<Song> loadSongs() {
        ArrayList<Song> songs = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID};
        MusicController controller = new MusicController(this);
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC")) {
            // A failed query can return a null cursor; the check then yields an empty list, and
            // try-with-resources closes a real cursor.
            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(1), artist = cursor.getString(2);
                // Column indexes follow the projection order. The album id fills both image and
                // thumb, which showAlbumArt later parses back as an int.
                String albumId = String.valueOf(cursor.getLong(5));
                songs.add(new Song(String.valueOf(cursor.getLong(0)), "", "", artist,
                        cursor.getString(3), albumId, albumId, title,
                        controller.formatDuration(cursor.getLong(4)),
                        getString(R.string.title) + " - " + title + "</br>"
                                + getString(R.string.artist) + " - " + artist,
                        "0", "0", "0", "0"));
            }
        }
        return songs;
    }

    @Override
    int actionText() {
        return R.string.add;
    }

    @Override
    void apply(Song song) {
        database.addToPlaylist(playlistId, song);
    }
}
