/*
 * Shows the songs of a locally stored playlist, read from the database once in onCreate, under a
 * collapsing header that holds the playlist image and a song count. setupAdapter binds songs to
 * the adapter, and each change the adapter reports runs updateSongCount, which rewrites the count
 * and switches between the list and a no-data layout. A search field filters through the adapter
 * and collapses the app bar when it is opened. Tapping a song copies the list into the shared
 * AppData playlist and starts PlayerService.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.content.Intent;
import android.os.Bundle;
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
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.MusicController;
import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SongByMyPlaylistActivity extends BaseActivity {

    ArrayList<Song> songs;
    FavoritesAdapter songAdapter;
    /**
     * Passed in the intent as the "item" extra; it supplies the id for the database query and the
     * header image.
     */
    Playlist playlist;

    MusicController songController;
    CircularProgressBar progressBar;
    RecyclerView songList;

    Toolbar toolbar;
    AppBarLayout appBarLayout;
    ImageView playlistCollapseImage;
    ImageView playlistCollapseImage2;
    TextView noSongText;

    // Filters the song list as the search text changes
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            // The listener is attached only in onCreateOptionsMenu, so searchView is already set
            // whenever this runs.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    SearchView searchView;

    FrameLayout emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Main Content
        FrameLayout contentFrameLayout = (FrameLayout)findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_playlist, contentFrameLayout);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Get Playlist Object
        playlist = (Playlist) getIntent().getSerializableExtra("item");

        // Fills the shared AppData playlist with every song and the tapped index, and marks
        // playback online, before starting PlayerService with the play action.
        songController = new MusicController(SongByMyPlaylistActivity.this, new ItemClickListener() {
            @Override
            public void onClick(int position, String songId) {
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;

                Intent intent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        songController.setupWindow(getWindow());

        // Set toolbar
        mainToolbar.setVisibility(View.GONE);
        appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);

        // Init variables
        progressBar = (CircularProgressBar)findViewById(R.id.pb_song_by_playlist);
        // No network fetch happens on this screen, so the spinner stays hidden.
        progressBar.setVisibility(View.GONE);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Songs come from the local database in a single read, not from the server.
        songs = database.getPlaylistSongs(playlist.getId(), true);

        playlistCollapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        playlistCollapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        noSongText = (TextView) findViewById(R.id.tv_playlist_no_song);

        // Both header images use the fourth entry, so getDetails() must hold at least four.
        Picasso.get().load(playlist.getDetails().get(3)).into(playlistCollapseImage);
        Picasso.get().load(playlist.getDetails().get(3)).into(playlistCollapseImage2);

        // Fade the header views while the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is 1 minus the collapsed fraction. verticalOffset runs from 0 down to
                // minus the scroll range, so with a range of 300 an offset of -150 gives 0.5, and
                // full collapse gives 0.
                noSongText.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                playlistCollapseImage.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
                playlistCollapseImage2.setAlpha(1 - Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
            }
        });

        setupAdapter();
    }

    /**
     * The adapter's onListChanged calls updateSongCount, so the count and the empty state follow
     * any change the adapter reports.
     */
    private void setupAdapter() {
        songAdapter = new FavoritesAdapter(this, songs, new ItemActionListener()
        {
            @Override
            public void onListChanged() {
                updateSongCount();
            }

            @Override
            public void onItemClick(int position) {
                songController.handleItemClick(position, "");
            }
        }, "playlist");
        songList.setAdapter(songAdapter);
        // Runs once directly, so the header count and the empty state are correct before any
        // change.
        updateSongCount();
    }

    /**
     * Shows the count followed by the songs string; for 3 songs the text is "3 " plus that string.
     * An empty list shows the no-data layout with its retry button hidden, because this screen has
     * nothing to fetch again.
     */
    public void updateSongCount()
    {
        noSongText.setText(songs.size() + " " + getString(R.string.songs));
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
            View view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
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
        // Opening the search collapses the app bar.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        // Back collapses an expanded player panel first, then closes an open dialog, and only then
        // leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow takes the same route as back, so the panel and any dialog are
        // closed before the screen is left.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
