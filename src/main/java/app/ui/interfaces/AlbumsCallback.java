/*
 * Told when AlbumsTask starts, then given its status and parsed albums.
 */
package app.ui.interfaces;

import java.util.ArrayList;

import app.ui.model.Album;

public interface AlbumsCallback {
    void onStart();

    void onResult(String status, ArrayList<Album> albums);
}
