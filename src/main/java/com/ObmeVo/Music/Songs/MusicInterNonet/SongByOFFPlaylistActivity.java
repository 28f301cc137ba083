/*
 * Shows the songs of one offline playlist, read from the local database, in a collapsing-header
 * list with search, delete, edit, add-songs and queue actions. onCreate builds the views and a
 * MusicController whose click callback copies the loaded songs into the shared AppData queue,
 * marks it offline and starts PlayerService with a play action. It then starts LoadSongsTask,
 * which swaps in the new song list on the main thread, and setupAdapter wraps that list in a fresh
 * SongAdapter. onResume repeats the load and art lookup on every resume after the first, so
 * changes made while another screen was in front are picked up. AppData and GlobalBus are the
 * state shared with playback code outside this screen.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.SongAdapter;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.MusicController;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SongByOFFPlaylistActivity extends BaseActivity {
    AppBarLayout appBarLayout;
    SongAdapter songAdapter;
    MusicController playbackController;
    RecyclerView songsRecycler;
    FrameLayout emptyView;
    TextView songCountText;
    /**
     * Comes from the "item" intent extra; its id keys every database call and the edit and add
     * intents, and its fourth detail picks the header art.
     */
    Playlist playlist;

    /**
     * Replaced, not refilled, by each load, so the adapter, the queue copies and the edit intent
     * see whichever list object is current when they run.
     */
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    ImageView collapseImage, collapseImage2;
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    SearchView searchView;
    LinearLayout editLayout, deleteLayout, addToPlaylistLayout, addQueueLayout;

    /**
     * Stays false until the first onResume, which only sets it; each later resume triggers a
     * reload.
     */
    Boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, contentFrameLayout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The caller must put a Playlist under "item"; with no such extra the cast yields null and
        // the title lookup below throws.
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        playbackController = new MusicController(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String optional) {
                // The queue gets a copy of the current list's elements, so a later reload that
                // replaces songs leaves it unchanged; position indexes into that copy, e.g.
                // tapping the third row plays index 2.
                AppData.isOnline = false;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;
                Intent serviceIntent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                startService(serviceIntent);
            }
        });
        playbackController.setupWindow(getWindow());
        // Hidden here because this screen has its own header and playback entry points.
        miniPlayer.setVisibility(View.GONE);

        appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getTitle());

        songs = new ArrayList<>();
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);

        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        addToPlaylistLayout = (LinearLayout) findViewById(R.id.ll_add_2_offplay);
        addQueueLayout = (LinearLayout) findViewById(R.id.ll_addQueue);

        songsRecycler = (RecyclerView) findViewById(R.id.rv_song_by_playlist);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        songsRecycler.setNestedScrollingEnabled(false);

        collapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        songCountText = (TextView) findViewById(R.id.tv_playlist_no_song);

        // The fourth playlist detail must be a String holding a decimal integer, because
        // Integer.parseInt throws on anything else and onCreate fails before the screen is
        // built.
        Picasso.get()
            .load(playbackController.getArtUri(Integer.parseInt(playlist.getDetails().get(3))))
            .placeholder(R.drawable.placeholder_song)
            .into(collapseImage);
        Picasso.get()
            .load(playbackController.getArtUri(Integer.parseInt(playlist.getDetails().get(3))))
            .placeholder(R.drawable.placeholder_song)
            .into(collapseImage2);

        // Fades the header views out as the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset runs from 0 when fully expanded to minus the total scroll range when
                // collapsed, e.g. range 300 and offset -150 gives alpha 1 - 0.5 = 0.5.
                songCountText.setAlpha(1 - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs((float) i / appBarLayout.getTotalScrollRange()));
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                intent.putExtra("pid", playlist.getId());
                startActivity(intent);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type", getString(R.string.edit));
                intent.putExtra("pid", playlist.getId());
                intent.putExtra("array", songs);
                startActivity(intent);
            }
        });
        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty playlist never touches the queue; it only shows a message.
                if (songs.size() > 0) {
                    // An online queue is only replaced after confirmation
                    if (AppData.isOnline) {
                        showAddQueueDialog();
                    } else {
                        // An offline queue is extended rather than replaced and no playback
                        // starts; a Playlist built from two empty strings and null is posted so
                        // GlobalBus subscribers can react to the queue change.
                        AppData.playList.addAll(songs);
                        GlobalBus.getBus().post(new Playlist("", "", null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated),
                            Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first load; onResume skips its reload on this first pass so the list is not read
        // twice.
        new LoadSongsTask().execute();
    }

    /**
     * The generic parameters and the returned String are unused; the result travels through the
     * loaded field instead.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        ArrayList<Song> loaded;

        @Override
        protected String doInBackground(String... params) {
            // The new list is read from the database off the main thread. The field is replaced
            // with it on the main thread, and setupAdapter then wraps it in a new adapter.
            loaded =
                SongByOFFPlaylistActivity.this.database.getPlaylistSongs(playlist.getId(), false);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Swaps in the new list object; the clear in onPreExecute applied to the old one.
            songs = loaded;
            setupAdapter();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread inside execute(), before doInBackground starts, so songs
            // is already empty when execute returns.
            songs.clear();
            super.onPreExecute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchQueryListener);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Collapses the header when the search field opens, leaving room for the filtered
                // list.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routed through onBackPressed so the Up button first collapses an expanded panel
                // or closes an open dialog, just like the back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After deletion this screen has nothing left to show, so it is closed at
                    // once.
                    database.deletePlaylist(playlist.getId(), false);
                    finish();
                }
            }
        );
        builder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        builder.show();

    }

    /**
     * A new adapter is built on every load. Its onListChanged keeps the count and the empty view in
     * step when the adapter changes the list.
     */
    private void setupAdapter() {
        // Each load creates a new adapter over the current songs list, replacing the one the
        // search listener and RecyclerView held.
        songAdapter = new SongAdapter(this, songs, new ItemActionListener() {
            @Override
            public void onListChanged() {
                updateSongCount();
            }

            @Override
            public void onItemClick(int position) {
                // Clicks go through the controller, whose callback in onCreate fills the queue and
                // starts the service.
                playbackController.handleItemClick(position, "");
            }
        }, getString(R.string.playlist));
        songsRecycler.setAdapter(songAdapter);
        updateSongCount();
    }

    private void showAddQueueDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming replaces the online queue with the offline songs, posts the same
                    // change event as the offline branch, and starts playback from the first song.
                    AppData.playList.clear();
                    AppData.playList.addAll(songs);
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated),
                        Toast.LENGTH_SHORT).show();
                    GlobalBus.getBus().post(new Playlist("", "", null));
                    playbackController.handleItemClick(0, "");
                }
            });
        builder.setNegativeButton(getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        builder.show();
    }

    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to SearchView; filtering happens only as text
            // changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering is skipped before the first load, when no adapter exists, and while the
            // search view is collapsed.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            // Returning true marks every text change as handled here.
            return true;
        }
    };

    @Override
    protected void onResume() {
        // Reload only when coming back to the screen, not on the first resume
        if (resumed) {
            new LoadSongsTask().execute();
            // Because onPreExecute has already cleared songs, this reads "0" plus the songs label
            // until onPostExecute calls updateSongCount with the loaded list.
            songCountText.setText(songs.size() + " " + getString(R.string.songs));

            // The header art is reloaded because the playlist's fourth detail feeds getArtUri on
            // each resume.
            Picasso.get().load(playbackController.getArtUri(Integer.parseInt(playlist.getDetails().get(3))))
                .placeholder(R.drawable.placeholder_song).into(collapseImage2);

            Picasso.get().load(playbackController.getArtUri(Integer.parseInt(playlist.getDetails().get(3))))
                .placeholder(R.drawable.placeholder_song)
                .into(collapseImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // songs is whichever list is current when Picasso reports the error: still
                        // empty if the load has not finished, the new list otherwise; its last
                        // song's artwork is the fallback.
                        if (songs.size() > 0) {
                            Picasso.get()
                                .load(songs.get(songs.size() - 1).getArtwork()).into(collapseImage);
                            Picasso.get()
                                .load(songs.get(songs.size() - 1).getArtwork()).into(collapseImage2);
                        } else {
                            // With no songs to borrow art from, both headers fall back to the
                            // placeholder.
                            collapseImage.setImageResource(R.drawable.placeholder_song);
                            collapseImage2.setImageResource(R.drawable.placeholder_song);
                        }
                    }
                });
        } else {
            resumed = true;
        }
        // The superclass call comes after the reload is queued; the task finishes later on the
        // main thread.
        super.onResume();
    }

    public void updateSongCount() {
        // The count is the size followed by the songs label, e.g. three songs gives "3 " plus that
        // string.
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songsRecycler.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);
            // Cleared first so repeated empty results do not stack several copies of the no-data
            // layout.
            emptyView.removeAllViews();
            View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_err_nodata, null);
            // The retry button is hidden because an empty offline playlist has nothing to retry.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes a showing dialog, and only
        // when neither applies leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
