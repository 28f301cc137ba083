/*
 * Shows the saved playlists in a two-column grid, either the online or the offline set, chosen by
 * the "online" argument. The list is read from FavoritesDatabase in onCreateView. Adding a name
 * through the dialog replaces the list's contents with what addPlaylist returns, then refreshes
 * the adapter and the empty view. Tapping a playlist goes through MusicController to an activity
 * that shows its songs, picked by the same flag, and the adapter's list-changed callback re-checks
 * the empty view. A search field in the options menu filters the adapter as the text changes.
 */
package app.ui.music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.Music.Songs.MusicInterNonet.SongByMyPlaylistActivity;
import com.ObmeVo.Music.Songs.MusicInterNonet.SongByOFFPlaylistActivity;

import java.util.ArrayList;

import app.ui.adapter.PlaylistAdapter;
import app.ui.listener.ItemActionListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;
import com.ObmeVo.utils.FavoritesDatabase;
import com.ObmeVo.utils.MusicController;

public class PlaylistFragment extends Fragment {
    RecyclerView recycler;
    FrameLayout emptyContainer;
    Button addButton;

    PlaylistAdapter adapter;
    ArrayList<Playlist> playlists;
    MusicController musicController;
    FavoritesDatabase playlistStore;

    // false lists, adds and opens the offline playlists instead of the online ones
    boolean online = true;

    /**
     * The flag travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView can read it back.
     */
    public static PlaylistFragment newInstance(boolean online) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putBoolean("online", online);
        fragment.setArguments(args);
        return fragment;
    }

    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only once the adapter exists and the search view is expanded; true
            // marks the text change as handled.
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

    private void showAddPlaylistDialog()
    {
        // Taken before the dialog is built and used in the posted runnable below to raise the
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText editText = (EditText)dialog.findViewById(R.id.et_dialog_addplay);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button addBtn = (Button)dialog.findViewById(R.id.button_addplay_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name that is empty after trimming is ignored and the dialog stays open; a
                // valid name is stored untrimmed, so " Rock " keeps its spaces.
                if (!editText.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // Clearing and refilling keeps the same ArrayList instance that was passed to
                    // the adapter, so notifyDataSetChanged shows the new playlist.
                    playlists.addAll(playlistStore.addPlaylist(editText.getText().toString(), online));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The transparent window background lets the dialog layout's own background show, and the
        // window uses the DialogAnimation style.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The window is widened to the full screen width after show(), with its height following
        // the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Posted so the keyboard request runs after the dialog has been shown.
        new Handler().post(new Runnable() {
            public void run() {
                imm.showSoftInput(editText, 0);
                editText.requestFocus();
            }
        });
    }

    private void updateEmptyState()
    {
        if (playlists.size()>0)
        {
            emptyContainer.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);

        }
        else {
            emptyContainer.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            // Earlier empty views are removed first, so repeated calls leave a single message; the
            // retry button is hidden.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) inflatedLayout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            (inflatedLayout.findViewById(R.id.btn_empty_try)).setVisibility(View.GONE);
            emptyContainer.addView(inflatedLayout);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), (MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW));
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistStore = new FavoritesDatabase(getActivity());
        // Without arguments, or without the key, the fragment lists online playlists.
        online = getArguments() == null || getArguments().getBoolean("online", true);

        musicController = new MusicController(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String tag) {
                // The whole Playlist item is passed as an extra, so the activity for the matching
                // mode receives the tapped playlist itself.
                Intent intent = new Intent(getActivity(), online ? SongByMyPlaylistActivity.class : SongByOFFPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Read once per view; after that the list changes only through the add dialog and the
        // adapter.
        playlists.addAll(playlistStore.getPlaylists(online));

        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        recycler = (RecyclerView) view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        recycler.setLayoutManager(llm);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // The adapter gets the same online flag and reports changes back through onListChanged so
        // the empty view stays in step.
        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemActionListener() {
            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                musicController.handleItemClick(position, "");
            }
        }, online);
        recycler.setAdapter(adapter);

        // Run once here so an empty store shows its message as soon as the view appears.
        updateEmptyState();

        setHasOptionsMenu(true);

        return view;
    }

}
