/*
 * Grid cells for playlists: bind shows the title and loads artwork from the first details entry.
 * When online, that entry is a URL passed to showImage; otherwise it is a device album id passed
 * to showAlbumArt. Each filter pass and each cell tap goes to the listener, the tap as the
 * playlist's current index in the shared list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.ArrayList;

import app.ui.listener.ItemActionListener;
import app.ui.model.Playlist;

/**
 * Playlist cells, showing the newest song's artwork: a URL for an online playlist, an album id
 * for an offline one.
 */
public class PlaylistAdapter extends FilterableAdapter<Playlist> {

    private final ItemActionListener listener;
    private final boolean online;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists,
                           ItemActionListener listener, boolean online) {
        super(context, playlists);
        this.listener = listener;
        this.online = online;
    }

    @Override
    String filterText(Playlist playlist) {
        return playlist.getTitle();
    }

    @Override
    int rowLayout() {
        return R.layout.cell_grid;
    }

    @Override
    void onFiltered() {
        listener.onListChanged();
    }

    @Override
    void bind(View cell, final Playlist playlist, int position) {
        ((TextView) cell.findViewById(R.id.tv_cell_name)).setText(playlist.getTitle());
        ImageView image = cell.findViewById(R.id.iv_cell_image);
        // Requires a details list with at least one entry.
        String newest = playlist.getDetails().get(0);
        if (online)
            showImage(image, newest);
        else
            showAlbumArt(context, image, newest);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(list.indexOf(playlist));
            }
        });
    }
}
