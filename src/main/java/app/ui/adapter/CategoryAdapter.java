/*
 * Grid cells for categories, with a paging footer: a null entry in the list renders as
 * row_loading. onBindViewHolder shows or hides that row's progress bar before the base class binds
 * the real rows. Once hideLoading is called, the flag stays set for the adapter's life.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.ArrayList;

import app.ui.item.Category;

/** Category cells; hideLoading() hides the footer's progress once the last page has come. */
public class CategoryAdapter extends FilterableAdapter<Category> {

    private boolean loadingHidden = false;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }

    public void hideLoading() {
        loadingHidden = true;
        // Rebinding every row makes a footer already on screen pick up the new flag and drop its
        // spinner.
        notifyDataSetChanged();
    }

    @Override
    String filterText(Category category) {
        return category.getName();
    }

    @Override
    int rowLayout() {
        return R.layout.cell_grid;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position))
            holder.itemView.findViewById(R.id.pb_loading)
                    .setVisibility(loadingHidden ? View.GONE : View.VISIBLE);
        super.onBindViewHolder(holder, position);
    }

    @Override
    void bind(View cell, Category category, int position) {
        ((TextView) cell.findViewById(R.id.tv_cell_name)).setText(category.getName());
        showImage((ImageView) cell.findViewById(R.id.iv_cell_image),
                category.getImage());
    }
}
