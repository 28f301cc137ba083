/*
 * Grid cells for banners: FilterableAdapter inflates cell_grid for each non-null row and calls
 * bind, which sets the banner's name and loads its image URL, showing the placeholder when the URL
 * is null or empty; the filter matches banner names.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import java.util.ArrayList;

import app.ui.model.Banner;

/** A row per banner, with its image and name. */
public class BannerAdapter extends FilterableAdapter<Banner> {

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        super(context, banners);
    }

    @Override
    String filterText(Banner banner) {
        return banner.getName();
    }

    @Override
    int rowLayout() {
        return R.layout.cell_grid;
    }

    @Override
    void bind(View row, Banner banner, int position) {
        ((TextView) row.findViewById(R.id.tv_cell_name)).setText(banner.getName());
        showImage((ImageView) row.findViewById(R.id.iv_cell_image), banner.getImage());
    }
}
