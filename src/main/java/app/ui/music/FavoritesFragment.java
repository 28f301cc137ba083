/*
 * Shows the songs saved in the favorites database as a searchable list and starts playback of a
 * tapped song. onCreateView reads the favorites once, gives that list to the adapter, and then
 * shows either the list or a no-data panel. The search box filters the adapter as the text
 * changes. A tap goes from the adapter to the music controller, whose click callback copies the
 * whole list into the app-wide playlist and sends a play request to the player service. The
 * fragment is on the global event bus only between onStart and onStop.
 */
package app.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.PlayerService;
import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.GlobalBus;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    /**
     * Filled once in onCreateView; the same instance is handed to the adapter and copied into the
     * playlist when a song is played.
     */
    ArrayList<app.ui.model.Song> songs;
    FavoritesDatabase favoritesDatabase;

    com.ObmeVo.utils.MusicController musicController;

    LinearLayoutManager songManager;
    RecyclerView songList;
    app.ui.adapter.FavoritesAdapter adapter;

    CircularProgressBar progressBar;
    FrameLayout emptyView;

    SearchView searchView;
    /**
     * Filters only when the adapter exists and the search view is expanded, so text changes on a
     * collapsed view are ignored; returning true marks the change as handled, while submit returns
     * false and leaves it to the search view.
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

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps bus delivery limited to the time the
        // fragment is started.
        GlobalBus.getBus().register(this);
    }
    @Override
    public void onStop() {
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or by other fragments, so only the search
        // item remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // 9 = show if room | collapse action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),9);
        // queryListener reads this field, and it is assigned only here once the menu has been
        // inflated.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        favoritesDatabase = new FavoritesDatabase(getActivity());

        // The callback marks playback as online, replaces the shared playlist with every favorite
        // and starts the service at the tapped position.
        musicController = new com.ObmeVo.utils.MusicController(getActivity(), new app.ui.listener.ItemClickListener() {
            @Override
            public void onClick(int position, String type) {
                AppData.isOnline = true;
                AppData.playList.clear();
                AppData.playList.addAll(songs);
                AppData.playPosition = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        songs = new ArrayList<>();
        // The favorites are read on the calling thread with no background task, which is why the
        // spinner is hidden straight away below.
        songs.addAll(favoritesDatabase.getFavoriteSongs());

        emptyView = (FrameLayout) fragmentLayout.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) fragmentLayout.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);

        songList = (RecyclerView) fragmentLayout.findViewById(R.id.rv_song_by_cat);

        songManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(songManager);


        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        // A tap reaches the controller with an empty type string, and the controller's callback
        // ignores the type; "fav" is passed to the adapter as is.
        adapter = new app.ui.adapter.FavoritesAdapter(getActivity(), songs, new app.ui.listener.ItemActionListener() {
            @Override
            public void onListChanged() {

            }

            @Override
            public void onItemClick(int position) {

                musicController.handleItemClick(position,"");

            }
        },"fav");
        songList.setAdapter(adapter);

        // In the empty case the panel is emptied before the no-data layout is added, so layouts do
        // not pile up; its retry button is hidden because nothing can be reloaded.
        if (songs.size() > 0) {
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            songList.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater errorInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorLayout = errorInflater.inflate(R.layout.layout_err_nodata, null);
            errorLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.addView(errorLayout);
        }

        // Without this call onCreateOptionsMenu is not invoked and the search box never appears.
        setHasOptionsMenu(true);
        return fragmentLayout;
    }


}
