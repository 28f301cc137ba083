/*
 * Shows the songs of a server playlist one page at a time and plays the tapped song as an online
 * queue. onCreate takes the Playlist from the intent, sets up the collapsing header and the list,
 * and calls loadSongs for page 1. Each later page is triggered by the endless scroll listener: it
 * sets isLoading, appends a null placeholder row and calls loadSongs with loadingMore set. The
 * fetch callbacks remove that placeholder, append the results, advance page and clear isLoading.
 * An empty page sets noSongsFound so scrolling stops asking, and a failure records an error that
 * updateEmptyView turns into a layout whose retry button calls loadSongs again.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import app.ui.model.Playlist;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.EndlessScrollListener;
import com.ObmeVo.utils.MusicController;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SongByServerPlaylistActivity extends BaseActivity {

    // layout resources
    TextView noSongText;
    Toolbar toolbar;
    RecyclerView songList;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;
    ImageView collapseImage, collapseImage2;

    // variables
    Boolean noSongsFound = false, loadingMore = false, isLoading = false;
    ArrayList<Song> songs;
    /**
     * The next page to request, starting at 1. It advances only when a page returns songs, so a
     * failed or offline page is requested again.
     */
    int page = 1;
    FavoritesAdapter songAdapter;
    /**
     * Holds one of three error strings; updateEmptyView compares it with each of them to pick a
     * layout.
     */
    String errorMessage;
    MusicController playbackHelper;
    SearchView searchView;
    Playlist playlist;

    /**
     * Filtering runs only on submit, and only when the adapter exists and the search field is
     * expanded. onQueryTextChange returns false, which leaves text changes to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    // load playlist songs from server
    private void loadSongs() {
        // Without a network, no request is made and the connection error is recorded instead.
        if (playbackHelper.isNetworkAvailable()) {
            SongsFetchTask songsFetchTask = new SongsFetchTask(new SongsCallback() {
                @Override
                public void onStart() {
                    // remove progress bar if loading next page
                    if (loadingMore) {
                        // The placeholder appended by the scroll listener is the last item. With
                        // 20 songs plus the placeholder, size is 21, so index 20 is removed and
                        // notifyItemRemoved(20) updates that row.
                        songs.remove(songs.size() - 1);
                        songAdapter.notifyItemRemoved(songs.size());
                    }
                    // check is list empty or not
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String code, ArrayList<Song> result) {
                    // "1" is the success code; any other code is treated as a server error.
                    if (code.equals("1")) {
                        // page loaded successfully
                        if (result.size() != 0) {
                            // adding fetched songs to list
                            page++;
                            songs.addAll(result);
                            // The first page sets up the adapter; later pages refresh it, so the
                            // list keeps its scroll position.
                            if (songAdapter == null) {
                                setupAdapter();
                            } else {
                                songAdapter.notifyDataSetChanged();
                                updateEmptyView();
                            }
                        } else {
                            // no more songs found on server
                            noSongsFound = true;
                            // update message when all songs loaded
                            errorMessage = getString(R.string.err_no_songs_found);
                            // If songs are already shown, updateEmptyView only refreshes the
                            // count; if there are none, it shows the no-data layout.
                            updateEmptyView();
                        }
                    } else {
                        // A failed page leaves noSongsFound false and page unchanged, so a later
                        // scroll or retry requests the same page.
                        errorMessage = getString(R.string.err_server);
                        updateEmptyView();
                    }
                    // hide progress bar & enable the fetching next page
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                }
            });
            // For example, page 2 requests urlSongsByPlaylist + id + "&page=2".
            songsFetchTask.execute(AppData.urlSongsByPlaylist + playlist.getId() + "&page=" + page);
        } else {
            if (loadingMore) {
                // drops the placeholder, so the next scroll asks for this page again
                songs.remove(songs.size() - 1);
                songAdapter.notifyItemRemoved(songs.size());
            }
            // Clearing isLoading lets the scroll listener try again on the next scroll to the end.
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, frameLayout);

        // disabling navigation drawer
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // get playlist object from the intent
        playlist = (Playlist) getIntent().getSerializableExtra("item");

        // setting play back controllers
        playbackHelper = new MusicController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                // Flags the queue as online and replaces it with the loaded songs, starting at the
                // tapped position.
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;
                Intent intent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playbackHelper.setupWindow(getWindow());

        // The shared toolbar is hidden, and this layout's own toolbar becomes the action bar.
        mainToolbar.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initializing variables
        songs = new ArrayList<>();

        // initialize layout resources
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        songList = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // item scroll listener to load more items when reach the end
        songList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's own page argument is ignored; the activity's page field decides
                // what is fetched. The null row is added at once, and the load is posted to the
                // main thread's queue with no delay, so it runs after the current scroll callback
                // returns.
                if (!noSongsFound && !isLoading) {
                    isLoading = true;
                    songs.add(null);
                    songAdapter.notifyItemInserted(songs.size() - 1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        collapseImage = findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = findViewById(R.id.iv_collapse_playlist2);
        noSongText = findViewById(R.id.tv_playlist_no_song);

        // Requests the first page. songAdapter is still null at this point, so the first page that
        // returns songs builds it.
        loadSongs();

        // Picasso loads the playlist image into both header images.
        Picasso.get().load(playlist.getImage()).into(collapseImage);
        Picasso.get().load(playlist.getImage()).into(collapseImage2);
        //set up collapsingMenu and appbar
        AppBarLayout appBarLayout = findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha falls linearly as the app bar collapses. An offset of 0 gives 1; with a
                // scroll range of 200, an offset of -100 gives 0.5 and -200 gives 0.
                noSongText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: an expanded player panel, then an open dialog, and
        // only then the activity.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void setupAdapter() {
        // Uses "online" as the list kind; a tapped position goes to the controller with an empty
        // id.
        songAdapter = new FavoritesAdapter(this, songs, new ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                playbackHelper.handleItemClick(position, "");
            }

            @Override
            public void onListChanged() {
            }
        }, "online");
        songList.setAdapter(songAdapter);
        updateEmptyView();
    }

    public void updateEmptyView() {
        // The count label is updated on every call, including after a failed load. For example, 25
        // songs shows "25 " followed by the songs string.
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            // Picks the layout that matches the recorded error; each layout must contain the
            // message text and the retry button looked up below.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView errorMsg = emptyView.findViewById(R.id.tv_empty_msg);
            errorMsg.setText(errorMessage);

            // Retry calls loadSongs with the current page and flags, so after a failure on page 1
            // it asks for page 1 again.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            emptyContainer.addView(emptyView);
        }
    }
}
