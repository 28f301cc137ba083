/*
 * Lists the songs of one playlist, album or artist stored on the device and starts local playback
 * of the tapped song. onCreate reads the list type, id and name from the launching intent, builds
 * the playback controller and the list view, then runs LoadSongsTask. That task clears the list
 * and shows the progress bar, fills the shared songs list off the main thread through loadSongs,
 * and back on the main thread builds the adapter and chooses between the list and the empty view.
 * A tap goes from the adapter to the controller, whose click callback copies the loaded songs into
 * the app-wide play queue and asks PlayerService to play. Submitting a search filters the adapter.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.MusicController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SongByOfflineActivity extends BaseActivity {

    // layout resources
    RecyclerView songList;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;

    // variables
    SearchView searchView;
    /**
     * These start empty; onCreate replaces them with the intent's type, id and name extras, and
     * loadSongs compares listType against string resources to choose what to load.
     */
    String listType = "", itemId = "", itemName = "";
    /**
     * Holds the rows produced by loadSongs. It is handed to the adapter and, on play, copied into
     * AppData.playList. It is filled from the background task, so the adapter is only built after
     * loading ends.
     */
    ArrayList<Song> songs;
    SongAdapter songAdapter;
    MusicController playbackHelper;

    /**
     * Filtering runs only when a query is submitted, the adapter exists and the search field is
     * expanded, so a search made before loading finishes is ignored. onQueryTextChange returns
     * false, which leaves typing to the SearchView's default handling.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);

        // disabling navigation drawer
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // For loadSongs to find anything, this must equal the playlist, albums or artist string
        // resource. Any other value leaves the list empty and shows the no-data view.
        listType = getIntent().getStringExtra("type");
        // id of category
        itemId = getIntent().getStringExtra("id");
        itemName = getIntent().getStringExtra("name");

        // setting play back controllers
        playbackHelper = new MusicController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String id) {
                // Flags the queue as offline and replaces it with the whole loaded list; the
                // tapped position becomes the starting song.
                AppData.isOnline = false;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;
                Intent intent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        playbackHelper.setupWindow(getWindow());

        // setting toolbar
        mainToolbar.setTitle(itemName);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        // initializing variables
        songs = new ArrayList<>();

        // initialize layout resources
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        songList = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Started last, so every view that the task touches in onPreExecute and onPostExecute has
        // already been looked up.
        new LoadSongsTask().execute();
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
                // The up arrow acts like back, so it also collapses the player panel or closes the
                // dialog before leaving.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: an expanded player panel collapses, otherwise an
        // open dialog is dismissed, and only then does the activity finish.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs once loading ends. The list kind is passed on as listType, and a tapped position goes
     * to the playback controller with an empty id.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                playbackHelper.handleItemClick(position, "");
            }

            @Override
            public void onListChanged() {
            }
        }, listType);
        songList.setAdapter(songAdapter);
        updateEmptyView();
    }

    /**
     * Shows the list when at least one song was loaded. Otherwise it replaces the empty
     * container's content with a freshly inflated no-data layout; removeAllViews keeps repeated
     * calls from stacking several copies.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            // removing try button
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }

    // load the songs asynchronously from local storage
    @SuppressLint("StaticFieldLeak")
    class LoadSongsTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the main thread before loading. It empties the list and shows only the progress
         * bar, so stale rows and the empty view are hidden.
         */
        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // loadSongs runs off the main thread. The String result is not used and is always
            // null.
            loadSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Back on the main thread, the adapter is built from the filled list. updateEmptyView
            // inside setupAdapter decides whether the list or the empty view appears, and the
            // progress bar is then hidden.
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint("Recycle")
    public void loadSongs() {
        // Chooses the source by comparing listType with string resources. For example, a type
        // equal to R.string.albums queries the media store by album id, and no match leaves songs
        // empty.
        if (listType.equals(getString(R.string.playlist))) {
            // load songs of a playlist
            songs = database.getPlaylistSongs(itemId, false);
        } else if (listType.equals(getString(R.string.albums))) {
            // load songs of an album
            final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0"
                    + " and " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
            // The where clause keeps only rows flagged as music and binds itemId to the album-id
            // placeholder. The projection lists the columns read in the loop below.
            String[] projection = {
                    BaseColumns._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // Sorts by album name using the locale's collation.
            final String sortOrder = MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC";
            Cursor cursor = null;
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // The query may return null; the check below then skips the loop, and nothing is
                // added.
                cursor = getContentResolver().query(uri, projection, where, new String[]{itemId}, sortOrder);
                if (cursor != null) {
                    // On an empty cursor, moveToFirst leaves it past the last row, so the loop
                    // body never runs and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Ids are read as longs and turned into strings for the Song constructor.
                        // The album id fills two fields, and the empty strings and "0" values fill
                        // Song fields that this query has no column for.
                        String songId = String.valueOf(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                        long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String songAuthor = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String songAlbumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        // The media store gives the duration in milliseconds; the controller turns
                        // it into display text.
                        String duration = playbackHelper.formatDuration(songDuration);
                        // about joins a title line and an artist line with a break tag, using
                        // localized labels.
                        String about = getString(R.string.title) + " - " + songTitle + "</br>" +
                                getString(R.string.artist) + " - " + songAuthor;
                        songs.add(new Song(songId, "", "", songAuthor, songData, songAlbumId,
                                songAlbumId, songTitle, duration, about, "0", "0", "0", "0"));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any failure while querying or reading is logged, and the songs read so far stay
                // in the list. The finally block closes the cursor in every case.
                Log.e("Media", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (listType.equals(getString(R.string.artist))) {
            // load songs of an artist
            final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0"
                    + " and " + MediaStore.Audio.Media.ARTIST_ID + " = ?";
            // Same as the album branch, except that rows are matched by artist id.
            String[] projection = {
                    BaseColumns._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // Sorted by artist name in plain ascending order, without the album branch's localized
            // collation.
            final String sortOrder = MediaStore.Audio.Media.ARTIST + "  ASC";
            Cursor cursor = null;
            try {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                cursor = getContentResolver().query(uri, projection, where, new String[]{itemId}, sortOrder);
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // get id of song
                        String songId = String.valueOf(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
                        long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // fetching other details of the song
                        String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String songAuthor = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String songAlbumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String duration = playbackHelper.formatDuration(songDuration);
                        String about = getString(R.string.title) + " - " + songTitle + "</br>" +
                                getString(R.string.artist) + " - " + songAuthor;
                        songs.add(new Song(songId, "", "", songAuthor, songData, songAlbumId,
                                songAlbumId, songTitle, duration, about, "0", "0", "0", "0"));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("Media", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
