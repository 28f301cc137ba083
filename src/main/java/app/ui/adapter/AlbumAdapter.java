/*
 * Grid cells for albums, bound through FilterableAdapter, which inflates cell_grid, calls bind for
 * each non-null row and filters by album name. The online flag is fixed at construction and picks
 * which of the album's two image strings gets loaded.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.ArrayList;

import app.ui.model.Album;

/** Album cells: the server's artwork when online, the device's album art otherwise. */
public class AlbumAdapter extends FilterableAdapter<Album> {

    private final boolean online;

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean online) {
        super(context, albums);
        this.online = online;
    }

    @Override
    String filterText(Album album) {
        return album.getName();
    }

    @Override
    int rowLayout() {
        return R.layout.cell_grid;
    }

    @Override
    void bind(View cell, Album album, int position) {
        ((TextView) cell.findViewById(R.id.tv_cell_name)).setText(album.getName());
        // Either string is loaded as a URL by showImage; AlbumsTask fills both from the same key.
        String image = online ? album.getImage() : album.getThumb();
        showImage((ImageView) cell.findViewById(R.id.iv_cell_image), image);
    }
}
