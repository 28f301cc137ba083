/*
 * Leaves three things to subclasses: which songs to list, the button's label and what happens to
 * each checked song. onCreate builds the list and the button, then loads the songs on a background
 * thread. Two collections hold the state. The songs list is filled once, on the main thread, when
 * loading ends. The checked set keeps the selection across row recycling.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import app.ui.model.Song;

/**
 * A list of songs with a check box each and one button that applies the screen's action to the
 * checked songs of the offline playlist "pid", then closes.
 */
public abstract class SongPickerActivity extends BaseActivity {

    /**
     * Read from the intent for the subclasses' apply.
     */
    String playlistId;
    final ArrayList<Song> songs = new ArrayList<>();
    /**
     * A set, so a song checked twice is kept once; membership depends on how Song compares.
     */
    final HashSet<Song> checked = new HashSet<>();
    RecyclerView songList;

    /** Runs off the main thread. */
    abstract ArrayList<Song> loadSongs();

    abstract int actionText();

    abstract void apply(Song song);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSubScreen(R.layout.activity_pick_songs);
        playlistId = getIntent().getStringExtra("pid");

        songList = findViewById(R.id.rv_pick);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_pick, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Song song = songs.get(position);
                final CheckBox box = (CheckBox) holder.itemView;
                box.setText(song.getTitle());
                // Rows are recycled, so the box state comes from the set on every bind instead of
                // staying from the song the row showed before.
                box.setChecked(checked.contains(song));
                // Replaced on each bind, so the listener always refers to the row's current song.
                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box, so isChecked gives the new state.
                        if (box.isChecked())
                            checked.add(song);
                        else
                            checked.remove(song);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return songs.size();
            }
        });

        Button done = findViewById(R.id.btn_pick_done);
        done.setText(actionText());
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked song is applied once, in the set's unspecified order; with nothing
                // checked the screen simply closes.
                for (Song song : checked)
                    apply(song);
                finish();
            }
        });

        new AsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            protected ArrayList<Song> doInBackground(Void... voids) {
                return loadSongs();
            }

            @Override
            protected void onPostExecute(ArrayList<Song> loaded) {
                // Appended to the still-empty list, then the whole list is redrawn.
                songs.addAll(loaded);
                songList.getAdapter().notifyDataSetChanged();
            }
        }.execute();
    }
}
