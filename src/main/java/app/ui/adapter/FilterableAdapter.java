package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.utils.MusicController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A list whose null entries show as the loading row that paging screens add at the end. Its filter
 * narrows the caller's own list in place, keeping the full list aside until the filter is cleared,
 * so positions the screen receives still index the list it holds.
 */
public abstract class FilterableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    static final int TYPE_ITEM = 0, TYPE_LOADING = 1;

    final Context context;
    final ArrayList<T> list;
    private ArrayList<T> fullList;

    FilterableAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    /** The text the filter matches. */
    abstract String filterText(T item);

    abstract int rowLayout();

    abstract void bind(View row, T item, int position);

    /** Called after the filter changed the list. */
    void onFiltered() {
    }

    /** A remote image, or the placeholder where there is none. */
    static void showImage(ImageView view, String url) {
        Picasso.get().load(url == null || url.isEmpty() ? null : url)
                .placeholder(R.drawable.placeholder_song).into(view);
    }

    /** The art of a device album, by its id. */
    static void showAlbumArt(Context context, ImageView view, String albumId) {
        int id;
        try {
            id = Integer.parseInt(albumId);
        } catch (NumberFormatException e) {
            id = 0;
        }
        Picasso.get().load(new MusicController((Activity) context).getArtUri(id))
                .placeholder(R.drawable.placeholder_song).into(view);
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public boolean isFooter(int position) {
        return position < list.size() && list.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOADING ? R.layout.row_loading : rowLayout();
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = list.get(position);
        if (item != null)
            bind(holder.itemView, item, position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().trim()
                        .toLowerCase(Locale.ROOT);
                ArrayList<T> source;
                synchronized (FilterableAdapter.this) {
                    source = new ArrayList<>(fullList != null ? fullList : list);
                }
                ArrayList<T> matches = new ArrayList<>();
                for (T item : source)
                    if (item != null && (query.isEmpty()
                            || filterText(item).toLowerCase(Locale.ROOT).contains(query)))
                        matches.add(item);
                FilterResults results = new FilterResults();
                results.values = query.isEmpty() ? null : matches;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                synchronized (FilterableAdapter.this) {
                    if (results.values == null) {
                        // cleared: the full list comes back
                        if (fullList != null) {
                            list.clear();
                            list.addAll(fullList);
                            fullList = null;
                        }
                    } else {
                        if (fullList == null)
                            fullList = new ArrayList<>(list);
                        list.clear();
                        list.addAll((ArrayList<T>) results.values);
                    }
                }
                notifyDataSetChanged();
                onFiltered();
            }
        };
    }
}
