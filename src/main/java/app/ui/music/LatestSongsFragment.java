/*
 * Lists the latest songs from a paged online feed, adding one page per request as the list is
 * scrolled to its end. loadSongs fetches AppData.latestSongsUrl followed by the page number
 * through SongsFetchTask. A status of "1" with songs advances page and appends them, "1" with none
 * sets noSongsFound so paging stops, and any other status shows the server error. The loading
 * flag, set by the scroll listener and cleared when a fetch ends or the network check fails, keeps
 * a single scroll-started fetch in flight. Tapping a song copies the list into AppData's play list
 * and sends PlayerService a play action.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import java.util.ArrayList;

import app.ui.adapter.FavoritesAdapter;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongsCallback;
import app.ui.model.Song;
import app.ui.task.SongsFetchTask;
import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.MusicController;

public class LatestSongsFragment extends Fragment {
    FrameLayout emptyContainer;
    FavoritesAdapter adapter;
    RecyclerView songsRecycler;
    ArrayList<Song> songs;

    String errorMessage;
    /**
     * Number of the next page to request, starting at 1; it only grows after a successful,
     * non-empty page.
     */
    int page = 1;
    /**
     * noSongsFound stops paging, fromScroll tells showSongs to reuse the adapter, and loading
     * blocks a second scroll-started fetch.
     */
    Boolean noSongsFound = false, fromScroll = false, loading = false;

    SearchView searchView;
    CircularProgressBar progressBar;
    MusicController musicController;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only once the adapter exists and the search view is expanded; true
            // marks the text change as handled.
            if (adapter != null && !searchView.isIconified())
            {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    private void loadSongs()
    {
        if (musicController.isNetworkAvailable())
        {
            // The page is appended to the URL as text, for example page 3 requests latestSongsUrl
            // + "3".
            new SongsFetchTask(new SongsCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> list) {
                    // Results are applied only while getActivity() is non-null. Otherwise nothing here runs,
                    // loading included.
                    if (getActivity() != null) {
                        // "1" is the success status from SongsFetchTask; anything else, including
                        // a failed request, takes the server-error branch.
                        if (status.equals("1")) {
                            if (list.size() != 0) {
                                // Example: page 1 returns songs, page becomes 2, and the next
                                // scroll asks for page 2.
                                page += 1;
                                songs.addAll(list);
                                showSongs();
                            }
                            else {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // With this set, onLoadMore no longer starts fetches for the rest
                                // of this view's life.
                                noSongsFound = true;
                                showEmptyState();
                            }
                        }
                        else
                        {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);

                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the list only when nothing is loaded yet, so later
                    // pages are appended while the list stays visible.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(AppData.latestSongsUrl + page);
        }
        else
        {
            // No request is made without a network; the empty view shows the internet error
            // instead.
            errorMessage = getString(R.string.err_internet_not_conn);

            showEmptyState();
            // lets the next scroll ask for this page again
            loading = false;
        }
    }

    private void showSongs() {
        // The first load builds the adapter; loads started by scrolling only notify it, since the
        // adapter works on the same songs list that received the new items.
        if (!fromScroll) {
            // The adapter is tagged "online", its list-changed callback does nothing, and taps go
            // through musicController.
            adapter = new FavoritesAdapter(getActivity(), songs, new ItemActionListener() {
                @Override
                public void onListChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    musicController.handleItemClick(position, "");
                }
            }, "online");
            songsRecycler.setAdapter(adapter);

            showEmptyState();
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    public LatestSongsFragment() {

    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop.
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, matching the register after super.onStart.
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_search in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);

        setHasOptionsMenu(true);

        // A tap replaces the shared play list with every loaded song and stores the tapped
        // position before sending the play action.
        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String tag) {
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition  = position;

                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // A new view gets a new list and restarts from page 1, since the fragment instance can
        // outlive its view.
        songs = new ArrayList<>();
        // A new view starts the list again from the first page.
        page = 1;
        fromScroll = false;
        noSongsFound = false;

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);

        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass its scroll on to an enclosing
        // scrolling parent.
        songsRecycler.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        // Loads the next page when the list is scrolled to its end
        EndlessScrollListener scrollListener = new EndlessScrollListener (layoutManager) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                if (!noSongsFound) {
                    if (!loading) {
                        loading = true;
                        // With a delay of 0, loadSongs runs on a later pass of the main looper
                        // rather than inside the scroll callback; fromScroll is set there so the
                        // result only refreshes the adapter.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                fromScroll = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        };
        songsRecycler.addOnScrollListener(scrollListener);

        // The first page is requested as soon as the view is built, with fromScroll still false.
        loadSongs();

        return view;
    }

    /**
     * Chooses the error layout by comparing errorMessage with each of the three error strings, so
     * errorMessage must be set to one of them before this runs with an empty list.
     */
    public void showEmptyState()
    {
        if (songs.size() > 0)
        {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            songsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found)))
                inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            else
            if (errorMessage.equals(getString(R.string.err_internet_not_conn)))
                inflatedLayout = inflater.inflate(R.layout.layout_err_internet, null);
            else
            if (errorMessage.equals(getString(R.string.err_server)))
                inflatedLayout = inflater.inflate(R.layout.layout_err_server, null);

            ((TextView) inflatedLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);

            emptyContainer.addView(inflatedLayout);
        }
    }
}
