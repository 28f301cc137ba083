/*
 * Loads the songs that FavoritesDatabase returns from getRecentSongs(true) and shows them in a
 * list, with a search box that filters the list as the user types. onCreateView sets up the
 * MusicController and the RecyclerView, then runs the database read on a background AsyncTask.
 * Only onPostExecute creates the FavoritesAdapter and calls updateEmptyView, so the rows, search
 * filtering and empty view all wait for that read to finish. The ItemClickListener handed to
 * MusicController copies the whole list into AppData.playList and starts PlayerService at the
 * given position.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;

import app.ui.adapter.FavoritesAdapter;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.GlobalBus;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.MusicController;

import java.util.ArrayList;

public class RecentSongsFragment extends Fragment {

    ArrayList<Song> songs;
    RecyclerView songList;
    FavoritesAdapter adapter;
    FavoritesDatabase favoritesDatabase;
    MusicController musicController;
    FrameLayout emptyContainer;

    SearchView searchView;

    /**
     * Bus registration covers only the started state. onStop unregisters before calling super, so
     * each start is paired with exactly one stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes any items already in the menu, so the inflated search item is the only one. Its
        // action view becomes searchView and is wired to searchListener.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_recent_songs, viewGroup, false);
        // Without this call onCreateOptionsMenu never runs, and searchView and its listener are
        // never set.
        setHasOptionsMenu(true);

        favoritesDatabase = new FavoritesDatabase(getActivity());
        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int pos, String type) {
                // Replaces the shared play queue with the whole songs list, so pos indexes into
                // it. For example, pos 2 starts playback at the third recent song.
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = pos;

                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        // The list exists before execute() is called, because doInBackground appends straight into
        // it and the adapter is later built over this same list.
        songs = new ArrayList<>();

        emptyContainer = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_recent);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Appends on the worker thread while no adapter holds the list yet. The adapter is
                // attached only in onPostExecute.
                songs.addAll(favoritesDatabase.getRecentSongs(true));
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // If getActivity() returns null, no adapter is built and the loaded songs are never shown.
                if (getActivity() != null) {
                    // The adapter wraps the same songs list that the background read filled, so it
                    // shows the loaded rows without a copy.
                    adapter = new FavoritesAdapter(getActivity(), songs, new ItemActionListener() {
                        @Override
                        public void onListChanged() {

                        }

                        @Override
                        public void onItemClick(int pos) {
                            // Row taps are passed on to MusicController with an empty type string.
                            musicController.handleItemClick(pos, "");
                        }
                    }, "online");

                    songList.setAdapter(adapter);
                    updateEmptyView();
                }
                super.onPostExecute(result);
            }

        }.execute();

        return view;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String query) {
            // adapter is null until the background read finishes, so typing before then is
            // ignored. Filtering also runs only while the search view is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returns true to mark each text change as handled. Submit returns false, so the
            // SearchView keeps its default submit action.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    public void updateEmptyView() {
        // The choice rests only on songs.size(), so the result is correct only after the read has
        // filled songs.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clears the earlier message view, so repeated calls leave a single one in the
            // container.
            emptyContainer.removeAllViews();

            // requireContext() throws rather than returning null when the fragment is no longer
            // attached.
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_err_nodata, null);
            // The no-data layout's retry button is hidden, so this screen offers no retry.
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyContainer.addView(v);
        }
    }
}
