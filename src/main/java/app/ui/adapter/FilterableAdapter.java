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
 * so positions the screen receives still index the list it holds. Rows the screen adds or takes
 * out while filtered count in the full list too.
 */
public abstract class FilterableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    static final int TYPE_ITEM = 0, TYPE_LOADING = 1;

    final Context context;
    final ArrayList<T> list;
    /** While filtered: the whole list, and the rows the filter put in the screen's list. */
    private ArrayList<T> fullList, shown;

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
                FilterResults results = new FilterResults();
                results.values = constraint == null ? "" : constraint.toString().trim()
                        .toLowerCase(Locale.ROOT);
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (fullList != null) {
                    // the full list as the screen holds it now: rows it took out while filtered
                    // stay out, rows it added stay in
                    for (T item : shown)
                        if (!list.contains(item))
                            fullList.remove(item);
                    for (T item : list)
                        if (!shown.contains(item))
                            fullList.add(item);
                    list.clear();
                    list.addAll(fullList);
                    fullList = null;
                }
                String query = (String) results.values;
                if (!query.isEmpty()) {
                    fullList = new ArrayList<>(list);
                    list.clear();
                    for (T item : fullList)
                        if (item != null
                                && filterText(item).toLowerCase(Locale.ROOT).contains(query))
                            list.add(item);
                    shown = new ArrayList<>(list);
                }
                notifyDataSetChanged();
                onFiltered();
            }
        };
    }
}
