/*
 * Lists the music files stored under a folder named after the app on external storage and plays a
 * tapped one as local audio. onCreateView sets up the views and starts LoadSongsTask. Its
 * onPreExecute clears the list and shows the spinner, its background step queries the media store
 * into songs, and onPostExecute builds the adapter and chooses the list or an empty panel. The
 * search box filters that adapter, and a tap fills the app-wide playlist with online playback
 * turned off.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.GlobalBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class LocalSongsFragment extends Fragment {

    ArrayList<app.ui.model.Song> songs;

    com.ObmeVo.utils.MusicController musicController;

    LinearLayoutManager songManager;
    RecyclerView songList;
    app.ui.adapter.SongAdapter adapter;

    CircularProgressBar progressBar;
    FrameLayout emptyView;

    /**
     * Replaced in onCreateView with the no-songs string that updateEmptyView displays.
     */
    String emptyMessage ="";
    // The scan reads strings and the media store through this, as it may run after the fragment
    // has left its activity.
    Context appContext;

    SearchView searchView;
    /**
     * Filters only when the adapter exists and the search view is expanded; before the task
     * finishes the adapter is null, so typing has no effect.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if(adapter!=null && !searchView.isIconified()){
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

    /**
     * The selection keeps music entries whose path starts with the storage root, then the app
     * name, then a slash. For a root of /storage/emulated/0 the pattern is /storage/emulated/0/,
     * the app name and /%, and % matches any depth below that folder.
     */
    private void loadLocalSongs() {
        String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " !=0 AND " +
                android.provider.MediaStore.Audio.Media.DATA + " LIKE '" + Environment.getExternalStorageDirectory().getPath() + "/"+appContext.getString(R.string.app_name)+"/%'";


        // Rows come back ordered by display name, A to Z, which sets the list order.
        String sortOrder = android.provider.MediaStore.Audio.Media.DISPLAY_NAME + " ASC";

        // A null projection returns every column, so the getColumnIndex lookups below find their
        // columns.
        Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
        // moveToFirst is false for an empty result, so no songs are added; the cursor is closed
        // below in either case.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String albumId = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));


                // The media store duration is in milliseconds and is turned into display text by
                // the controller.
                String time = musicController.formatDuration(duration);
                // Joins the title and artist labels with a "</br>" separator between the two
                // lines.
                String searchTerms = appContext.getString(R.string.title) + " - " + title + "</br>" + appContext.getString(R.string.artist) + " - " + artist;
                // The file path is used as the song's url, the album id fills two fields, and the
                // remaining fields get empty strings or "0".
                songs.add(new app.ui.model.Song(id, "", "", artist, url, albumId, albumId, title, time, searchTerms, "0", "0", "0", "0"));
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Called only from onPostExecute, once songs holds the query results; updateEmptyView then
     * decides which view to show.
     */
    private void setupAdapter() {
        adapter = new app.ui.adapter.SongAdapter(getActivity(), songs, new app.ui.listener.ItemActionListener() {
            @Override
            public void onListChanged() {
            }

            @Override
            public void onItemClick(int position) {
                musicController.handleItemClick(position,"");
            }
        },"");
        songList.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9 = show if room | collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }
    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        musicController = new com.ObmeVo.utils.MusicController(getActivity(), new app.ui.listener.ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                // Unlike the other lists, playback is marked offline before the whole local list
                // is copied into the playlist.
                AppData.isOnline = false;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        // Captured before the task starts, because loadLocalSongs runs on a background thread and
        // reads through it.
        appContext = requireContext().getApplicationContext();

        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) fragmentLayout.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) fragmentLayout.findViewById(R.id.fl_empty);
        songList = (RecyclerView) fragmentLayout.findViewById(R.id.rv_song_by_cat);

        songManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(songManager);

        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // The task starts on every view creation, and onPreExecute clears songs first, so a reload
        // does not add duplicates.
        new LoadSongsTask().execute();


        setHasOptionsMenu(true);
        return fragmentLayout;
    }

    /**
     * The no-data panel is rebuilt on each empty call, shows emptyMessage and hides its retry
     * button.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyControls = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView textView = (TextView) emptyControls.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);

            emptyControls.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(emptyControls);
        }
    }

    /**
     * The String type parameters carry nothing: execute passes no arguments and the result is
     * null.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {

            loadLocalSongs();

            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background step, so the list is empty
            // and hidden while the query fills it.
            songs.clear();
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // When getActivity() returns null the task stops here, with the spinner still shown and no
            // adapter set.
            if (getActivity() == null)
                return;

            setupAdapter();
            // The spinner is hidden only after setupAdapter has shown either the list or the empty
            // panel.
            progressBar.setVisibility(View.GONE);
        }
    }
}
