/*
 * Told when SearchTask starts, then given its status and the four parsed lists, which are empty
 * unless the status is "1".
 */
package app.ui.listener;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Song;

public interface SearchResultListener {
    void onStart();

    void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
               ArrayList<Artist> artists, ArrayList<Song> songs);
}
