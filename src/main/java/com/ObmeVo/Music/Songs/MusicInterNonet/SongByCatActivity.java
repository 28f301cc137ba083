/*
 * Shows the songs of one category, album, artist, playlist or banner in a searchable list,
 * fetching them page by page from the server. onCreate reads the type, id and name from the
 * intent. A banner brings its songs in the intent; every other type calls loadSongs, whose fetch
 * callback appends each page to songs and passes it to showSongs, which builds the adapter once
 * and afterwards only refreshes it. The page, endReached and isLoading fields are shared by the
 * scroll listener and the fetch callback, so pages are requested one at a time and stop after an
 * empty page. An empty list shows an error layout with a retry button, chosen by errorMessage.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.FavoritesAdapter;
import app.ui.task.SongsFetchTask;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongsCallback;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.MusicController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SongByCatActivity extends BaseActivity {

    /**
     * Every song fetched so far, in order; this list is given to the adapter, and its elements are
     * added to the player's playlist when a song is played.
     */
    ArrayList<Song> songs;
    FavoritesAdapter songAdapter;

    /**
     * Set from the isPush extra; when true, back opens MainActivity instead of using the default
     * back handling.
     */
    Boolean fromPush = false;
    /**
     * Compared with string resources to choose banner mode or which song URL to build.
     */
    String type = "";
    String categoryId = "";
    /**
     * Used as the toolbar title and, for artists, as the lookup key in the URL.
     */
    String categoryName = "";

    MusicController songController;
    CircularProgressBar progressBar;
    RecyclerView songList;

    // Filters the song list as the search text changes
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
                // The listener is attached only in onCreateOptionsMenu, so searchView is already
                // set whenever this runs.
                if (songAdapter != null && !searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            return true;
        }
    };

    SearchView searchView;

    /**
     * Next page to request, starting at 1; it rises only after a non-empty page arrives, so a
     * failed request asks for the same page again.
     */
    int page = 1;
    /**
     * Set after an empty page or for a banner; it stops the scroll listener from loading more.
     */
    Boolean endReached = false;
    // Set once paging starts; later pages only refresh the existing adapter
    Boolean isRefreshing = false;
    /**
     * Prevents overlapping fetches: it is set before a scroll load and cleared when a response
     * arrives or the no-network path ends the load.
     */
    Boolean isLoading = false;

    /**
     * Holds one of three error strings; updateEmptyState picks its layout by comparing against
     * them.
     */
    String errorMessage;
    FrameLayout emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Main Content
        FrameLayout contentFrameLayout = (FrameLayout)findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentFrameLayout);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Get category details
        fromPush = getIntent().getBooleanExtra("isPush", false);
        type = getIntent().getStringExtra("type");
        categoryId = getIntent().getStringExtra("id");
        categoryName = getIntent().getStringExtra("name");

        // Tapping a song fills the shared AppData playlist with the whole list and the tapped
        // index, marks playback as online, then starts PlayerService with the play action.
        songController = new MusicController(SongByCatActivity.this, new ItemClickListener() {
            @Override
            public void onClick(int position, String songId) {
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;

                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        songController.setupWindow(getWindow());

        // Set toolbar
        mainToolbar.setTitle(categoryName);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);

        // Init variables
        progressBar = (CircularProgressBar)findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Check and load category songs
        if(type.equals(getString(R.string.banner)))
        {
            songs = (ArrayList<Song>) getIntent().getSerializableExtra("songs");
            // all of a banner's songs come at once: there is no further page
            endReached = true;
            showSongs();
            // The spinner is hidden here because no fetch runs whose callback would hide it.
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            songs = new ArrayList<>();
            loadSongs();
        }

        // Endless Scroll Listener
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the activity's page field decides
                // what is fetched.
                if(!endReached && !isLoading)
                {
                    isLoading = true;
                    // Posting with no delay runs loadSongs on a later pass of the main loop, after
                    // this scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRefreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        };

        songList.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Builds the URL for the current type and page and starts a fetch, or shows the no-connection
     * state when there is no network; both the retry button and the scroll listener call it again.
     */
    private void loadSongs()
    {
        if(songController.isNetworkAvailable())
        {
            SongsFetchTask songsFetchTask = new SongsFetchTask(new SongsCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> songs) {

                    // Only status "1" takes the success path. Example: the first page returns 20
                    // songs, so page goes from 1 to 2 and the next scroll requests &page=2. An
                    // empty later page sets endReached, and because songs is not empty,
                    // updateEmptyState keeps the list visible.
                    if(status.equals("1"))
                    {
                        // Add Songs
                        if(songs.size() != 0)
                        {
                            page++;
                            SongByCatActivity.this.songs.addAll(songs);
                            showSongs();
                        }
                        else
                        {
                            errorMessage = getString(R.string.err_no_songs_found);
                            endReached = true;
                            updateEmptyState();
                        }
                    }
                    else
                    {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }

                    // Runs on every outcome, so the spinner hides and the next scroll may load
                    // again.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }

                @Override
                public void onStart()
                {
                    // Here songs is the activity's list, since onStart has no parameter. The
                    // spinner replaces the list only for the first page; later pages load with the
                    // list still visible.
                    if(songs.size() == 0)
                    {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            String url = "";

            // Artists are looked up by name, percent-encoded: "Some Name" becomes
            // "Some%20Name". The other types send the id.
            if(type.equals(getString(R.string.categories)))
                url = AppData.urlSongsByCategory + categoryId + "&page=" + page;

            else if(type.equals(getString(R.string.albums)))
                url = AppData.urlSongsByAlbum + categoryId + "&page=" + page;

            else if(type.equals(getString(R.string.artist)))
                url = AppData.urlSongsByArtist + Uri.encode(categoryName) + "&page=" + page;

            else if(type.equals(getString(R.string.playlist)))
                url = AppData.urlSongsByPlaylist + categoryId + "&page=" + page;

            songsFetchTask.execute(url);
        }
        else
        {
            // If some songs are already shown, updateEmptyState keeps the list and this message is
            // not displayed.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            // lets the next scroll ask for this page again
            isLoading = false;
        }
    }

    /**
     * The first call creates the adapter over songs and sets the empty state; later calls, made
     * after a page has been appended, only notify the adapter.
     */
    private void showSongs()
    {
        // Update UI
        if (!isRefreshing) {
            songAdapter = new FavoritesAdapter(this, songs, new ItemActionListener()
            {
               @Override
               public void onListChanged() {}

               @Override
               public void onItemClick(int position) {
                   songController.handleItemClick(position, "");
               }
           }, "online");
            songList.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With songs present, this only shows the list. Otherwise it rebuilds the empty container with
     * the layout that matches errorMessage; that layout's text view shows the message, and its
     * retry button calls loadSongs for the same page.
     */
    public void updateEmptyState()
    {
        if(songs.size() > 0)
        {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = null;
            if(errorMessage.equals(getString(R.string.err_no_songs_found)))
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn)))
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            else if(errorMessage.equals(getString(R.string.err_server)))
                view = layoutInflater.inflate(R.layout.layout_err_server, null);

            TextView textView = (TextView)view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        MenuItem myActionMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // Back collapses an expanded player panel first, then closes any open dialog, and only
        // then leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        else if(fromPush)
        {
            // When the screen was opened from a push, back starts MainActivity and finishes this
            // activity instead of using the default back behaviour.
            Intent intent = new Intent(SongByCatActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else
            super.onBackPressed();
    }

}
