/*
 * Shows the device's albums in a two-column grid, read from the media store on a background task.
 * setUserVisibleHint starts LoadAlbumsTask only after onCreateView has set songsRecycler and while
 * loaded is false. The task hides the grid and empty view, fills the shared AppData.albums list if
 * it is empty, then builds the adapter once and chooses between the grid and the empty message. A
 * tap on a cell goes through MusicController to the click listener, which opens
 * SongByOfflineActivity with that album's id and name, and a search field in the options menu
 * filters the adapter as the text changes.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.Music.Songs.MusicInterNonet.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.ui.adapter.AlbumAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.model.Album;
import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.MusicController;
import com.ObmeVo.utils.RecyclerItemClickListener;

public class AlbumsFragment2 extends Fragment {
    RecyclerView songsRecycler;
    FrameLayout emptyContainer;

    AlbumAdapter adapter;
    MusicController musicController;
    CircularProgressBar progressBar;
    GridLayoutManager layoutManager;

    /**
     * Filled from a string resource in onCreateView; showEmptyState puts it in the empty view when
     * AppData.albums has no entries.
     */
    String emptyMessage = "";
    /**
     * Becomes true once the adapter exists, so setUserVisibleHint starts no further load.
     */
    Boolean loaded = false;
    // The album scan queries the media store through this, as it may run after the fragment has
    // left its activity.
    Context appContext;

    SearchView searchView;
    /**
     * Filtering runs only once the adapter exists and the search view is expanded. Returning true
     * from onQueryTextChange marks the change as handled, while false on submit leaves the submit
     * to the search view's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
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

    /**
     * sectionNumber is not stored, so every call gives the same plain fragment with no arguments.
     */
    public static AlbumsFragment2 newInstance(int sectionNumber) {
        return new AlbumsFragment2();
    }

    /**
     * The adapter is built on the first call only and is handed the shared AppData.albums list;
     * later calls just refresh which of the grid and empty view is shown.
     */
    private void setupAdapter() {
        if (adapter==null) {
            adapter = new AlbumAdapter(getActivity(), AppData.albums, false);
            songsRecycler.setAdapter(adapter);
            loaded = true;
        }
        showEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first drops any items already in the menu, so only the items from menu_search
        // remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView must be assigned before the listener fires, because onQueryTextChange reads
        // searchView.isIconified().
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The callback looks the tapped album up in adapter, which exists once setupAdapter has
        // run.
        musicController = new MusicController(getActivity() , new ItemClickListener() {
            @Override
            public void onClick(int position, String tag) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                // The type extra carries the resource string for albums, not a fixed key.
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);
        appContext = requireContext().getApplicationContext();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);

        layoutManager = new GridLayoutManager(getActivity(), 2);

        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);

        // Row taps pass the grid position to musicController.handleItemClick.
        songsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, final int position) {
                musicController.handleItemClick(position, "");
            }
        }));

        // Without this the framework never calls onCreateOptionsMenu, and the search field is not
        // added.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Albums are loaded the first time the page becomes visible
        if (isVisibleToUser) {
            // songsRecycler is null until onCreateView runs, so a visibility hint that arrives
            // before the view exists starts no load.
            if (songsRecycler!=null) {
                if (!(loaded)) {
                    new LoadAlbumsTask().execute();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * The three String type parameters are not used for data; doInBackground always returns null,
     * and the result only signals that onPostExecute may run.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The scan is skipped when the static list already holds albums, for example from an
            // earlier instance, so showing the page again does not add each album a second time.
            if (AppData.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The UI is updated only while getActivity() is non-null.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the spinner is
            // showing for the whole scan.
            emptyContainer.setVisibility(View.GONE);
            songsRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    public void loadAlbums()
    {
        // Queries the album table on external storage, with no selection and no sort order.
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        Cursor musicCursor = appContext.getContentResolver().query(uri,
                projection, null, null, null);

        // moveToFirst returns false for an empty result, so no album is added and the cursor is
        // still closed below.
        if(musicCursor != null && musicCursor.moveToFirst()){

            do {
                // The numeric row id is kept as text, for example 42 becomes "42".
                String id = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String name = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String path = "file://" + musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                // The same art URI fills both image arguments of Album.
                AppData.albums.add(new Album(id, name, path, path, artist));
            }
            while(musicCursor.moveToNext());
        }
        if (musicCursor != null) {
            musicCursor.close();
        }
    }

    public void showEmptyState()
    {
        if (AppData.albums.size() > 0)
        {
            songsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else
        {
            songsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Earlier empty views are removed first, so repeated calls leave a single message in
            // the container.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, and added to emptyContainer below; the retry button is
            // hidden because this screen has nothing to retry.
            View inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) inflatedLayout.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            (inflatedLayout.findViewById(R.id.btn_empty_try)).setVisibility(View.GONE);
            emptyContainer.addView(inflatedLayout);
        }
    }
}
