package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.MusicController;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import app.ui.adapter.FavoritesAdapter;
import app.ui.model.Song;

/**
 * Every screen's frame: the drawer, the toolbar, the content area that subclasses inflate into,
 * and the sliding now-playing panel that follows the player.
 */
public class BaseActivity extends AppCompatActivity {

    public DrawerLayout drawer;
    public Toolbar mainToolbar;
    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    public View miniPlayer;
    public Dialog dialog;
    public FavoritesDatabase database;
    public MusicController musicPlayer;
    ActionBarDrawerToggle drawerToggle;
    int panelHeight;
    boolean subScreen;

    /** Registered on the bus while the screen is started; the player announces each song. */
    private final Object nowPlayingListener = new Object() {
        @Subscribe
        public void onSongStarted(Song song) {
            updateNowPlaying(song, "player");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.loadServer(this);
        setContentView(R.layout.activity_base);
        drawer = findViewById(R.id.drawer_layout);
        mainToolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_panel);
        miniPlayer = findViewById(R.id.mini_player);
        setSupportActionBar(mainToolbar);
        database = new FavoritesDatabase(this);
        musicPlayer = new MusicController(this);
        // the panel stays out of sight until a song is shown in it
        panelHeight = slidingPanel.getPanelHeight();
        slidingPanel.setPanelHeight(0);
        findViewById(R.id.btn_now_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playing = PlayerService.player != null && PlayerService.player.isPlaying();
                Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                intent.setAction(playing ? "action.ACTION_STOP" : "action.ACTION_PLAY");
                startService(intent);
                ((Button) v).setText(playing ? R.string.play : R.string.stop);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Screens that lock the drawer show their own back arrow instead of the drawer button.
        if (drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerToggle = new ActionBarDrawerToggle(this, drawer, mainToolbar, R.string.open,
                    R.string.close);
            drawer.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }

    /**
     * Shows the layout in the content area of a screen opened over another: its drawer stays
     * closed and the back arrow leaves it.
     */
    void showSubScreen(int layout) {
        getLayoutInflater().inflate(layout, (FrameLayout) findViewById(R.id.content_frame));
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subScreen = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (subScreen && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalBus.getBus().register(nowPlayingListener);
    }

    @Override
    protected void onStop() {
        GlobalBus.getBus().unregister(nowPlayingListener);
        super.onStop();
    }

    /** Whether storage may be written. */
    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the song in the now-playing panel and brings the panel up. Its button offers "Stop"
     * for a song the player just started and while the player plays, else "Play".
     */
    public void updateNowPlaying(Song song, String source) {
        boolean playing = "player".equals(source)
                || PlayerService.player != null && PlayerService.player.isPlaying();
        ((TextView) miniPlayer.findViewById(R.id.tv_now_title)).setText(song.getTitle());
        ((TextView) miniPlayer.findViewById(R.id.tv_now_artist)).setText(song.getArtist());
        FavoritesAdapter.loadArtwork(this, (ImageView) miniPlayer.findViewById(R.id.iv_now_art),
                song, AppData.isOnline);
        ((Button) miniPlayer.findViewById(R.id.btn_now_play))
                .setText(playing ? R.string.stop : R.string.play);
        miniPlayer.setVisibility(View.VISIBLE);
        slidingPanel.setPanelHeight(panelHeight);
    }
}
