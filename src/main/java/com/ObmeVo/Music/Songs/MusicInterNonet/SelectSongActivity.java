package com.ObmeVo.Music.Songs.MusicInterNonet;

import java.util.ArrayList;

import app.ui.model.Song;

/** Picks songs of the offline playlist "pid", given as "array", to remove from it. */
public class SelectSongActivity extends SongPickerActivity {

    @Override
    @SuppressWarnings("unchecked")
    ArrayList<Song> loadSongs() {
        ArrayList<Song> given = (ArrayList<Song>) getIntent().getSerializableExtra("array");
        return given == null ? new ArrayList<Song>() : given;
    }

    @Override
    int actionText() {
        return R.string.remove;
    }

    @Override
    void apply(Song song) {
        database.removeFromPlaylist(playlistId, song.getId());
    }
}
