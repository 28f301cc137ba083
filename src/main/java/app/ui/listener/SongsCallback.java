/*
 * Told when SongsFetchTask starts, then given its status and parsed songs.
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Song;

public interface SongsCallback {
    void onStart();

    void onEnd(String status, ArrayList<Song> songs);
}
