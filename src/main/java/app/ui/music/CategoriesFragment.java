/*
 * Shows categories in a three-column grid loaded page by page, and opens a song list for the
 * tapped category. It follows the same flow as the albums screen, but marks a pending page with a
 * null entry at the end of categoryList. The scroll listener adds that entry, and the
 * CategoriesTask callback or the offline branch takes it out again. page, isLoading, isScroll and
 * isOver are shared by the scroll listener and the callback. Order matters: isScroll must turn
 * true before loadCategories runs, or the null entry is left in the list. An empty first reply or
 * any failure shows an error layout with retry.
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

import app.ui.adapter.CategoryAdapter;
import app.ui.asynctask.CategoriesTask;
import app.ui.interfaces.CategoriesCallback;
import app.ui.listener.ItemClickListener;
import app.ui.item.Category;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    GridLayoutManager gridLayoutManager;

    RecyclerView recyclerView;
    CategoryAdapter adapter;
    ArrayList<Category> categoryList;

    CircularProgressBar progressBar;
    FrameLayout frameEmpty;
    MusicController musicController;

    /**
     * Set just before showEmptyState, whose else branch matches it against three strings to pick
     * the error layout.
     */
    String errorMsg;
    SearchView searchView;

    /**
     * Set when a scroll load is queued and cleared by any reply that finds the fragment attached,
     * or by the offline branch.
     */
    Boolean isLoading = false;
    /**
     * Next page to fetch from AppData.categoryUrl; it is raised only after a non-empty reply, so a
     * failed page is fetched again.
     */
    int page = 1;
    // set once the server returns no more categories
    Boolean isOver = false;
    /**
     * Set inside the posted runnable just before a scroll load and kept until the next
     * onCreateView; it tells onResult and the offline branch that a null footer sits at the end of
     * the list.
     */
    Boolean isScroll = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items left by the host or other fragments before the single search action
        // is inflated.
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
            // False lets the SearchView handle submit itself, because filtering already happened
            // on each keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering needs the adapter from the first good page and an expanded search field;
            // otherwise the text change is accepted and ignored.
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
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                // AlbumsFragment starts the same activity with the albums string, so this extra
                // separates category ids from album ids.
                intent.putExtra("type", getString(R.string.categories));
                // id and name come from the adapter's item at the tapped position, not from
                // categoryList.
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        categoryList = new ArrayList<>();
        // A new view starts the grid again from the first page.
        page = 1;
        isScroll = false;
        isOver = false;

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        frameEmpty = (FrameLayout) view.findViewById(R.id.fl_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_cat);
        // Three columns, so a full-width row has a span of 3.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        // footer rows take the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: under 30 categories the null footer at position 30 takes all 3 spans
                // and fills its own row.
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
                        // The type string is empty, and the click listener above never reads it.
                        musicController.handleItemClick(position, "");
                    }
                }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // current_page is ignored; once isOver is set, no further request is made however
                // far the user scrolls.
                if (!isOver) {
                    if (!isLoading) {
                        isLoading = true;
                        // a null item stands for the loading footer
                        categoryList.add(null);
                        // Example: with 30 categories, the null goes to index 30 and the adapter
                        // is told of one insert there.
                        adapter.notifyItemInserted(categoryList.size() - 1);
                        // A zero-delay post runs the load on a later turn of the main looper,
                        // after the scroll callback and the insert notice have finished.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScroll = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                }
                else
                {
                    // After the last page, every later scroll-end event asks the adapter to hide
                    // its loading footer again.
                    adapter.hideLoading();
                }

            }
        });

        // First request, for page 1; setHasOptionsMenu then has the host build the search menu.
        loadCategories();
        setHasOptionsMenu(true);
        return view;
    }

    private void loadCategories() {
        if (musicController.isNetworkAvailable()) {
            new CategoriesTask(new CategoriesCallback() {
                @Override
                public void onResult(String page, ArrayList<Category> mList) {
                    // A reply that arrives after the fragment has left its activity changes
                    // nothing, and isLoading stays set.
                    if (getActivity() != null) {
                        // Only scroll loads appended the null footer, so only they remove it,
                        // whether the page came or the server failed.
                        if (isScroll) {
                            // drop the loading footer
                            categoryList.remove(categoryList.size() - 1);
                            // After the removal, size() equals the footer's old index, for example
                            // 30 again with 30 categories.
                            adapter.notifyItemRemoved(categoryList.size());
                        }
                        // The callback's page argument shadows the field: "1" is handled as a good
                        // reply, and anything else as a server error.
                        if (page.equals("1")) {
                            if (mList.size() != 0) {
                                // Example: a good page 2 moves the field to 3, so the next scroll
                                // fetches AppData.categoryUrl + "3".
                                CategoriesFragment.this.page++;
                                categoryList.addAll(mList);
                                showCategories();
                            } else {
                                errorMsg = getString(R.string.err_no_cat_found);
                                // Stops paging; if earlier pages filled the list, showEmptyState
                                // keeps the grid instead of the no-data layout.
                                isOver = true;
                                // adapter is still null when the very first page comes back empty,
                                // and the catch keeps that case from ending the method before
                                // showEmptyState.
                                try {
                                    adapter.hideLoading();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showEmptyState();
                            }
                        } else {
                            // During scrolling, a server failure keeps the loaded categories on
                            // screen, because the error layout only replaces an empty list.
                            errorMsg = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner and hidden grid appear only when the list is empty; a scroll
                    // load already has its footer entry and keeps the grid.
                    if (categoryList.size() == 0) {
                        categoryList.clear();
                        frameEmpty.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(AppData.categoryUrl + page);
        } else {
            // No task will reply on this branch, so a scroll load must take back its own footer
            // entry here.
            if (isScroll) {
                // drop the loading footer, so the next scroll asks for this page again
                categoryList.remove(categoryList.size() - 1);
                adapter.notifyItemRemoved(categoryList.size());
            }
            isLoading = false;
            // With categories already shown, this message selects no layout, because
            // showEmptyState keeps the grid.
            errorMsg = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    private void showCategories() {
        // The first page builds the adapter over categoryList; later pages were appended to
        // categoryList and only trigger a refresh.
        if (!isScroll) {
            adapter = new CategoryAdapter(getActivity(), categoryList);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Any loaded category, even with a footer pending, keeps the grid visible and the error
        // frame hidden.
        if (categoryList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            frameEmpty.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            frameEmpty.setVisibility(View.VISIBLE);
            // Clears the prior error layout, so each retry shows exactly one.
            frameEmpty.removeAllViews();
            View inflate = null;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Reached only with errorMsg set by loadCategories to one of these three strings;
            // every layout must contain tv_empty_msg and btn_empty_try.
            if (errorMsg.equals(getString(R.string.err_no_cat_found))) {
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
                            // Retry fetches the same page number, since failures never advance
                            // page.
                            loadCategories();
                        }
                    }
            );
            frameEmpty.addView(inflate);
        }
    }
}
