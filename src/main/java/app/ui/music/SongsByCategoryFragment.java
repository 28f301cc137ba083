/*
 * Shows a category's songs one page at a time, fetching each page with SongsFetchTask from
 * AppData.songsUrl followed by the page number and appending it as the user scrolls. While a later
 * page loads, a null placeholder row sits at the end of songs. It is removed when the request
 * starts, or when no network is available, so the adapter sees each row count change. Paging state
 * lives in page, loading, appending and noResults, which onCreateView resets and the task
 * callbacks advance. Submitting a search does not filter this list: it stores the encoded query in
 * AppData.searchQuery and opens SearchResultsFragment on top.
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.ui.adapter.FavoritesAdapter;
import app.ui.task.SongsFetchTask;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongsCallback;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.MusicController;

import java.util.ArrayList;

public class SongsByCategoryFragment extends Fragment {

    ArrayList<Song> songs;
    RecyclerView songList;
    FavoritesAdapter adapter;
    MusicController musicController;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;

    SearchView searchView;

    /**
     * Holds the next page number, starting at 1 and rising by one after each page that returned
     * songs.
     */
    int page = 1;
    /**
     * noResults ends paging after an empty page. loading blocks overlapping requests. appending
     * marks that a placeholder row is present and that showList should keep the adapter.
     */
    Boolean noResults = false, appending = false, loading = false;
    String errorMessage;

    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop(), keeping bus registration within the started state.
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.activity_song_by_cat, viewGroup, false);

        // This listener copies the whole list into AppData.playList with pos as the start and
        // starts PlayerService. The adapter in showList passes taps to
        // musicController.handleItemClick.
        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String type) {
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = pos;

                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        // A new view starts the list again from the first page.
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
                // Loads the next page only while earlier pages returned songs and no request is
                // running. loading is cleared again in onEnd or in the no-network branch of
                // loadSongs.
                if (!noResults && !loading) {
                    loading = true;
                    // placeholder item while the next page loads; removed again in onStart()
                    songs.add(null);
                    // Reports the placeholder at the new last index; with 20 songs loaded, the
                    // null goes at index 20. adapter must already exist, which it does once the
                    // first page has been shown.
                    adapter.notifyItemInserted(songs.size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // appending is set before loadSongs, so the task's onStart sees it and
                            // removes the placeholder first.
                            appending = true;
                            loadSongs();
                        }
                    }, 0L);
                }
            }
        });

        loadSongs();
        setHasOptionsMenu(true);

        return view;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone does nothing on this screen: it returns true without filtering.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Stores the percent-encoded query where SearchResultsFragment reads it for its title
            // and requests.
            AppData.searchQuery = Uri.encode(query);
            SearchResultsFragment newFragment = new SearchResultsFragment();
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Hides the fragment whose index in the manager's list equals the back stack depth.
            // With no entries that is the first fragment; after one pushed search, the second.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            // Adds the results fragment into the R.id.fragment container over the hidden one. It
            // is tagged and pushed on the back stack under the search string, so Back returns to
            // this list.
            transaction.add(R.id.fragment, newFragment, getString(R.string.search));
            transaction.addToBackStack(getString(R.string.search));
            transaction.commit();

            // Returns false after committing, leaving the SearchView's default submit action in
            // place.
            return false;
        }
    };

    private void loadSongs() {
        if (musicController.isNetworkAvailable()) {
            SongsFetchTask songsFetchTask = new SongsFetchTask(new SongsCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> songs) {
                    if (getActivity() != null) {
                        // Only status "1" counts as success. Other values set the server error
                        // message.
                        if (status.equals("1")) {
                            if (songs.size() != 0) {
                                // page starts at 1, so the first request is songsUrl + 1. After it
                                // returns songs, page becomes 2 for the next scroll.
                                page++;
                                SongsByCategoryFragment.this.songs.addAll(songs);
                                showList();
                            } else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page stops later scroll loads. The message appears only
                                // if songs is still empty.
                                noResults = true;
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // Both outcomes hide the progress bar and clear loading for the next
                        // scroll.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    if (appending) {
                        // When appending, the last item is the null placeholder. After removal,
                        // songs.size() equals its old index: 21 items become 20, and position 20
                        // is reported removed.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // The progress bar replaces both views only when no songs are loaded yet;
                    // appended pages keep the list showing.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The page number is appended straight onto songsUrl; for page 3 the request is
            // songsUrl followed by "3".
            songsFetchTask.execute(AppData.songsUrl + page);
        } else {
            if (appending) {
                // drops the placeholder, so the next scroll asks for this page again
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            // Clears loading so a later scroll can try again. updateEmptyView shows the network
            // message only if songs is empty.
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    private void showList() {
        // The first page creates and attaches a new adapter over songs. Later pages only refresh
        // the adapter that already wraps the same list.
        if (!appending) {
            adapter = new FavoritesAdapter(getActivity(), songs, new ItemActionListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onItemClick(int pos) {
                    // Taps are handed to MusicController with an empty type string.
                    musicController.handleItemClick(pos, "");
                }
            }, "online");
            songList.setAdapter(adapter);
            updateEmptyView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {
        // With rows present the list stays visible and errorMessage is not shown.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes the previous message view before adding a new one.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = null;
            // The layout is chosen by matching errorMessage against the three message strings, and
            // that text fills tv_empty_msg.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                v = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                v = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                v = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView viewMsg = v.findViewById(R.id.tv_empty_msg);
            viewMsg.setText(errorMessage);
            // Retry calls loadSongs with the current page number.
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
