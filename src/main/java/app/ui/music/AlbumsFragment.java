/*
 * Shows albums in a two-column grid that fills page by page from the server, and opens a song list
 * for the tapped album. onCreateView resets paging, wires the grid, tap, scroll and search hooks,
 * and starts the first loadAlbums. Each AlbumsTask reply appends to albumList, advances page, and
 * either builds the adapter or refreshes it. The fields page, isLoading, isScroll and isOver are
 * shared by the scroll listener and the task callback, and decide whether another request may
 * start. A failure, or an empty first reply, swaps the grid for an error layout with a retry
 * button.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.Music.Songs.MusicInterNonet.SongByCatActivity;
import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.MusicController;
import com.ObmeVo.utils.RecyclerItemClickListener;

import app.ui.adapter.AlbumAdapter;
import app.ui.asynctask.AlbumsTask;
import app.ui.interfaces.AlbumsCallback;
import app.ui.listener.ItemClickListener;
import app.ui.model.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    GridLayoutManager gridLayoutManager;

    RecyclerView recyclerView;
    AlbumAdapter adapter;
    ArrayList<Album> albumList;

    CircularProgressBar progressBar;
    FrameLayout frameEmpty;
    MusicController musicController;

    /**
     * Number of the next page to request, appended to AppData.albumUrl; it only rises after a
     * reply that carries albums, so a failed page is asked for again.
     */
    int page = 1;

    /**
     * Set by loadAlbums; showEmptyState compares it with the three error strings to choose which
     * layout to inflate.
     */
    String errorMsg;
    SearchView searchView;

    // set once the server returns no more albums
    Boolean isOver = false;
    /**
     * Turns true at the first scroll-triggered load and stays true until the next onCreateView,
     * which makes showAlbums refresh the existing adapter instead of building a new one.
     */
    Boolean isScroll = false;
    /**
     * Keeps a second request from starting while one is pending; the scroll listener sets it, and
     * a reply or the failed network check clears it.
     */
    Boolean isLoading = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items put there by the host or other fragments, so only the search action inflated
        // next remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling, since the grid
            // is already filtered while typing.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only once the first page has built the adapter and only while the search
            // field is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener given here reads id and name from the adapter's item at the tapped position
        // rather than from albumList.
        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // CategoriesFragment opens the same activity with the categories string, so this
                // extra tells the two kinds of id apart.
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        albumList = new ArrayList<>();
        // A new view starts the grid again from the first page.
        page = 1;
        isScroll = false;
        isOver = false;

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        frameEmpty = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_albums);
        // Two columns; the span lookup below reads the adapter, which exists only after the first
        // successful page.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // footer rows take the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A footer position spans both columns, and every album cell takes one.
                return adapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are passed on with an empty type string, which the click listener
                        // above does not read.
                        musicController.handleItemClick(position, "");
                    }
                }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!isOver) {
                    if (!isLoading) {
                        isLoading = true;
                        // Even with zero delay, the load is posted to a later turn of the main
                        // looper instead of running inside the scroll callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScroll = true;
                                loadAlbums();
                            }
                        }, 0);
                    }
                }
            }
        });

        // Requests page 1; setHasOptionsMenu then makes the host call onCreateOptionsMenu to add
        // search.
        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadAlbums() {
        if (musicController.isNetworkAvailable()) {
            new AlbumsTask(new AlbumsCallback() {
                @Override
                public void onResult(String page, ArrayList<Album> mList) {
                    // The reply may arrive after the fragment has left its activity; then nothing
                    // is touched and isLoading stays set.
                    if (getActivity() != null) {
                        // This page argument shadows the field: a value of "1" is handled as a
                        // good reply, and any other value shows the server error.
                        if (page.equals("1")) {
                            if (mList.size() != 0) {
                                // Example: after page 1 returns albums, the field becomes 2, so
                                // the next scroll requests AppData.albumUrl + "2".
                                AlbumsFragment.this.page++;
                                albumList.addAll(mList);
                                showAlbums();
                            } else {
                                errorMsg = getString(R.string.err_no_albums_found);
                                // An empty page ends paging; if earlier pages filled albumList,
                                // showEmptyState keeps the grid and shows no error layout.
                                isOver = true;
                                showEmptyState();
                            }
                        } else {
                            errorMsg = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner covers only a load that starts with no albums, such
                    // as the first load or a retry; scroll loads leave the grid in place.
                    if (albumList.size() == 0) {
                        albumList.clear();
                        frameEmpty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(AppData.albumUrl + page);
        } else {
            errorMsg = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // lets the next scroll ask for this page again
            isLoading = false;
        }
    }

    private void showAlbums() {
        // The first page creates the adapter over albumList and shows the grid; later pages were
        // appended to albumList, so the adapter is only notified.
        if (!isScroll) {
            adapter = new AlbumAdapter(getActivity(), albumList, true);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Once any albums are loaded, the grid stays visible whatever errorMsg says, so a failed
        // later page leaves the shown albums alone.
        if (albumList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            frameEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            frameEmpty.setVisibility(View.VISIBLE);
            // Removes the previous error layout so repeated failures do not stack copies in the
            // frame.
            frameEmpty.removeAllViews();
            View inflate = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Reached only after loadAlbums set errorMsg to one of these three strings, because
            // showAlbums calls this with albums present; each layout must hold tv_empty_msg and
            // btn_empty_try.
            if (errorMsg.equals(getString(R.string.err_no_albums_found))) {
                inflate = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMsg.equals(getString(R.string.err_internet_not_conn))) {
                inflate = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMsg.equals(getString(R.string.err_server))) {
                inflate = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) inflate.findViewById(R.id.tv_empty_msg)).setText(errorMsg);
            inflate.findViewById(R.id.btn_empty_try).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry asks for the same page value, since a failure never advances
                            // it.
                            loadAlbums();
                        }
                    }
            );
            frameEmpty.addView(inflate);
        }
    }
}
