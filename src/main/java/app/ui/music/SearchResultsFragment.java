/*
 * Shows search results for AppData.searchQuery one page at a time, fetching each page with
 * SongsFetchTask and appending it to songs as the user scrolls. The fields page, loading,
 * appending and noResults hold the paging state. onCreateView and each submitted query reset them,
 * and EndlessScrollListener sets loading and appending before calling loadSongs. The task's onEnd
 * callback then advances page and clears loading. showList builds the adapter for the first page
 * and only refreshes it for later pages, while updateEmptyView picks an error layout from
 * errorMessage when nothing is loaded.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.MainActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.ui.adapter.FavoritesAdapter;
import app.ui.task.SongsFetchTask;
import app.ui.listener.ItemActionListener;
import app.ui.listener.SongsCallback;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.MusicController;

import java.util.ArrayList;

public class SearchResultsFragment extends Fragment {

    ArrayList<Song> songs;
    RecyclerView songList;
    FavoritesAdapter adapter;
    MusicController musicController;
    CircularProgressBar progressBar;
    FrameLayout emptyContainer;

    SearchView searchView;

    /**
     * Holds the next page number to request. It starts at 1 and rises by one only after a page
     * that returned songs.
     */
    int page = 1;
    /**
     * noResults stops further scroll loads after an empty page. loading blocks a second request
     * while one is running. appending tells showList whether to keep the current adapter.
     */
    Boolean noResults = false, appending = false, loading = false;
    /**
     * Set before each updateEmptyView call for a failure; updateEmptyView matches it against three
     * string resources to pick a layout.
     */
    String errorMessage;
    // the latest page request, cancelled when a new search starts
    SongsFetchTask pageTask;

    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop(), keeping bus registration limited to the started
        // state.
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        // The search item's action view is wired to searchListener, whose submit starts a new
        // query on this same screen.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);

        // This MusicController gets no ItemClickListener, so row taps are handled by the adapter
        // listener built in showList.
        musicController = new MusicController(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(AppData.searchQuery);

        songs = new ArrayList<>();
        // A new view starts the results again from the first page.
        page = 1;
        appending = false;
        noResults = false;

        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        songList = view.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int total) {
                // Skips loading when the last page came back empty or a request is already
                // running. loading is set here and cleared in onEnd or in the no-network branch of
                // loadSongs.
                if (!noResults && !loading) {
                    loading = true;
                    // Posts the load to the current thread's queue with zero delay instead of
                    // running it inside the scroll callback. appending is set first, so showList
                    // only refreshes the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appending = true;
                            loadSongs();
                        }
                    }, 0L);
                }
            }
        });

        // The first request runs with page 1 and appending false, so its result builds a new
        // adapter.
        loadSongs();
        setHasOptionsMenu(true);

        return view;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Returns false, leaving typing to the SearchView's default handling; results change
            // only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (musicController.isNetworkAvailable()) {
                // Resets paging so the new query asks for page 1 and its first result builds a
                // fresh adapter instead of appending.
                page = 1;
                appending = false;
                noResults = false;
                // The query is percent-encoded before it is appended to the URL. For example,
                // "old songs" becomes "old%20songs".
                AppData.searchQuery = Uri.encode(query);
                songs.clear();
                // an older request still running would add its page to the new results
                if (pageTask != null) {
                    pageTask.cancel(true);
                }

                if (adapter != null) {
                    // Tells the current adapter that the list was emptied, so old results leave
                    // the screen before the new page arrives.
                    adapter.notifyDataSetChanged();
                }
                loadSongs();
            } else {
                // With no network, the earlier results and query stay as they are.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returns true in both branches, so the submit counts as handled either way.
            return true;
        }
    };

    private void loadSongs() {
        if (musicController.isNetworkAvailable()) {
            SongsFetchTask songsFetchTask = new SongsFetchTask(new SongsCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> songs) {
                    // A callback that arrives after the fragment has left its activity changes
                    // nothing.
                    if (getActivity() != null) {
                        // Only status "1" counts as success. Any other status shows the server
                        // error layout.
                        if (status.equals("1")) {
                            if (songs.size() != 0) {
                                // page advances only when songs arrived. After page 1 returns 10
                                // songs, page becomes 2 and the next scroll requests page 2.
                                page++;
                                SearchResultsFragment.this.songs.addAll(songs);
                                showList();
                            } else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends paging for this query. updateEmptyView shows
                                // the message only if nothing was loaded earlier, so with 20 songs
                                // already listed the list stays visible.
                                noResults = true;
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Every outcome hides the progress bar and clears loading, so a later
                        // scroll can request a page.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Here songs is the fragment's list. When it is empty, the list and empty
                    // views give way to the progress bar; when pages are already shown, they stay
                    // on screen.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            pageTask = songsFetchTask;
            // The request is searchUrl, then the encoded query, then the page. For example, the
            // query "old%20songs" on page 2 ends with "old%20songs&page=2".
            songsFetchTask.execute(AppData.searchUrl + AppData.searchQuery + "&page=" + page);
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            // lets the next scroll ask for this page again
            loading = false;
        }
    }

    private void showList() {
        // The first page creates an adapter over songs and attaches it. Later pages only notify
        // the existing adapter, which already wraps the same list.
        if (!appending) {
            adapter = new FavoritesAdapter(getActivity(), songs, new ItemActionListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onItemClick(int pos) {
                    // pos indexes into songs, which is copied whole into the shared play queue
                    // before PlayerService is asked to play.
                    AppData.isOnline = true;
                    AppData.playList.clear();
                    AppData.playList.addAll(songs);
                    AppData.playPosition = pos;

                    Intent i = new Intent(getActivity(), PlayerService.class);
                    i.setAction("action.ACTION_PLAY");
                    getActivity().startService(i);
                }
            }, "online");
            songList.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {
        // When songs has rows, errorMessage is ignored and the list stays visible.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the earlier message view so only the new one remains.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The layout is chosen by comparing errorMessage with the three message strings. The
            // same text is then shown in tv_empty_msg.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView viewMsg = v.findViewById(R.id.tv_empty_msg);
            viewMsg.setText(errorMessage);
            // Retry calls loadSongs again with the current page and query.
            v.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View w) {
                    loadSongs();
                }
            });

            emptyContainer.addView(v);
        }
    }

}
