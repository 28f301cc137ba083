/*
 * Song rows built on FilterableAdapter: bind fills the text, loads artwork through loadArtwork and
 * ties the favourite checkbox to FavoritesDatabase. The checkbox state is read on each bind and
 * written on each tap. The listener hears of every filter pass and of each row removed from a
 * "fav" list, and it gets row taps as an index into the shared list. Subclasses choose the artwork
 * source by overriding isOnline.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.utils.FavoritesDatabase;

import java.util.ArrayList;

import app.ui.listener.ItemActionListener;
import app.ui.model.Song;

/**
 * Song rows (title, artist, duration, artwork and a favourite toggle). With type "fav" the list is
 * the favourites, so un-marking a song also takes its row out.
 */
public class FavoritesAdapter extends FilterableAdapter<Song> {

    final ItemActionListener listener;
    final String type;
    final FavoritesDatabase database;

    public FavoritesAdapter(Context context, ArrayList<Song> songs, ItemActionListener listener,
                            String type) {
        super(context, songs);
        this.listener = listener;
        this.type = type;
        this.database = new FavoritesDatabase(context);
    }

    /** Artwork of a server song is its URL; a device song's is its album's art. */
    public static void loadArtwork(Context context, ImageView view, Song song, boolean online) {
        if (online)
            showImage(view, song.getArtwork());
        else
            showAlbumArt(context, view, song.getArtwork());
    }

    /**
     * Returns true here, so artwork is loaded as a URL; SongAdapter returns false so that album
     * art is loaded by id.
     */
    boolean isOnline() {
        return true;
    }

    @Override
    String filterText(Song song) {
        return song.getTitle() + " " + song.getArtist();
    }

    @Override
    int rowLayout() {
        return R.layout.row_song;
    }

    @Override
    void onFiltered() {
        listener.onListChanged();
    }

    @Override
    void bind(View row, final Song song, int position) {
        ((TextView) row.findViewById(R.id.tv_song_title)).setText(song.getTitle());
        ((TextView) row.findViewById(R.id.tv_song_artist)).setText(song.getArtist());
        ((TextView) row.findViewById(R.id.tv_song_duration)).setText(song.getDuration());
        loadArtwork(context, (ImageView) row.findViewById(R.id.iv_song_art), song, isOnline());
        final CheckBox favourite = row.findViewById(R.id.cb_song_fav);
        // Clearing any check-change listener left on a recycled checkbox keeps setChecked for this
        // song from firing it.
        favourite.setOnCheckedChangeListener(null);
        favourite.setChecked(database.isFavorite(song.getId()));
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favourite.isChecked()) {
                    database.addFavorite(song);
                } else {
                    database.removeFavorite(song.getId());
                    if ("fav".equals(type)) {
                        // The index is taken before the removal, so notifyItemRemoved gets the
                        // row's old position.
                        int index = list.indexOf(song);
                        list.remove(song);
                        notifyItemRemoved(index);
                        listener.onListChanged();
                    }
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at tap time, because rows above this one may have been
                // removed since it was bound.
                listener.onItemClick(list.indexOf(song));
            }
        });
    }
}
