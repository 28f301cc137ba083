package app.ui.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.ui.listener.ItemActionListener;
import app.ui.model.Song;

/** FavoritesAdapter's rows for songs on the device, whose artwork is their album's art. */
public class SongAdapter extends FavoritesAdapter {

    public SongAdapter(Context context, ArrayList<Song> songs, ItemActionListener listener,
                       String type) {
        super(context, songs, listener, type);
    }

    @Override
    boolean isOnline() {
        return false;
    }
}
