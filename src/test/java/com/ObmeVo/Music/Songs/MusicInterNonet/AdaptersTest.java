package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.utils.FavoritesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.adapter.CategoryAdapter;
import app.ui.adapter.FavoritesAdapter;
import app.ui.item.Category;
import app.ui.listener.ItemActionListener;
import app.ui.model.Song;
import run.Host;

public class AdaptersTest extends AppTest {

    /**
     * Built afresh for each test in open; adapters inflate their rows with it.
     */
    MainActivity activity;
    /**
     * Only passed to onCreateViewHolder as the parent; it is never attached to a window.
     */
    FrameLayout parent;
    /**
     * Starts at zero in each test, since JUnit makes a new test instance for every test method.
     */
    int changes;
    /**
     * Item clicks are ignored; only list changes are counted.
     */
    final ItemActionListener listener = new ItemActionListener() {
        @Override
        public void onListChanged() {
            changes++;
        }

        @Override
        public void onItemClick(int position) {
        }
    };

    /**
     * Fills only the id, artist, URL, title and duration slots of Song's constructor (first,
     * fourth, fifth, eighth and ninth); the rest are empty or "0".
     */
    static Song song(String id, String title, String artist) {
        return new Song(id, "", "", artist, "http://127.0.0.1:9/" + id + ".mp3", "", "", title,
                "3:00", "", "0", "0", "0", "0");
    }

    /**
     * setup() takes the activity through create, start and resume, so the adapters get a live
     * context.
     */
    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    /**
     * Does what a RecyclerView would do for one position: it creates a holder of that position's
     * view type and binds it. Each call makes a new holder, so calling it again after a change
     * shows what the adapter binds from then on.
     */
    RecyclerView.ViewHolder row(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        RecyclerView.ViewHolder holder =
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * The filter writes into the caller's own list rather than a copy. Filtering on "ADA" keeps
     * Ada Stone's two songs, so songs becomes [road, shore]. When the filter is cleared, the list
     * matches the rows the caller now holds: road stays out, storm is in, and train comes back.
     * The expected result is [train, shore, storm].
     */
    @Test
    public void theFilterNarrowsTheCallersOwnListAndClearingItShowsEveryRowItHoldsNow() {
        Song road = song("1", "Quiet Road", "Ada Stone"), train = song("2", "Golden Train", "Ben"),
                shore = song("3", "Blue Shore", "Ada Stone"), storm = song("4", "Late Storm", "Cy");
        ArrayList<Song> songs = new ArrayList<>(Arrays.asList(road, train, shore));
        FavoritesAdapter adapter = new FavoritesAdapter(activity, songs, listener, "online");

        adapter.getFilter().filter("ADA");
        // Returns as soon as the first filter result has reached the listener; if it times out
        // after 3000 ms, the assertions below fail.
        Host.settle(() -> changes == 1, 3000);
        assertEquals(Arrays.asList(road, shore), songs);
        assertEquals(2, adapter.getItemCount());

        // while filtered, the screen loads a page and a row is taken out
        songs.add(storm);
        songs.remove(road);
        // An empty constraint clears the filter; its result is the second onListChanged call.
        adapter.getFilter().filter("");
        Host.settle(() -> changes == 2, 3000);
        assertEquals(Arrays.asList(train, shore, storm), songs);
    }

    /**
     * A null entry in the list is the footer, so position 1 binds the loading layout and its
     * progress starts visible. hideLoading only changes what later binds show: a freshly bound
     * footer has pb_loading GONE. getItem returns the very object held in the list.
     */
    @Test
    public void aNullEntryIsTheLoadingRowAndHideLoadingHidesItsProgress() {
        ArrayList<Category> categories = new ArrayList<>(Arrays.asList(
                new Category("1", "Pop", ""), null));
        CategoryAdapter adapter = new CategoryAdapter(activity, categories);
        assertFalse(adapter.isFooter(0));
        assertTrue(adapter.isFooter(1));
        View loading = row(adapter, 1).itemView.findViewById(R.id.pb_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        adapter.hideLoading();
        // This is a new holder from row, so the check is on the adapter's state rather than on the
        // view bound earlier.
        assertEquals(View.GONE, row(adapter, 1).itemView.findViewById(R.id.pb_loading)
                .getVisibility());
        assertSame(categories.get(0), adapter.getItem(0));
    }

    /**
     * In an "online" adapter, ticking the box stores the song as a favourite. In a "fav" adapter,
     * unticking removes it from the database and from the adapter's list. After both clicks,
     * changes is 1.
     */
    @Test
    public void theFavouriteToggleKeepsTheDatabaseAndTheFavouritesListInStep() {
        Song road = song("1", "Quiet Road", "Ada Stone");
        // A second FavoritesDatabase over the same context; it reads what the adapter's own
        // instance writes.
        FavoritesDatabase database = new FavoritesDatabase(activity);
        ArrayList<Song> online = new ArrayList<>(Arrays.asList(road));
        CheckBox toggle = row(new FavoritesAdapter(activity, online, listener, "online"), 0)
                .itemView.findViewById(R.id.cb_song_fav);
        toggle.performClick();
        assertTrue(database.isFavorite("1"));

        // The adapter is given this list, and the emptiness check below shows that the adapter
        // removes the row from this same list.
        ArrayList<Song> favourites = database.getFavoriteSongs();
        FavoritesAdapter adapter = new FavoritesAdapter(activity, favourites, listener, "fav");
        CheckBox favourite = row(adapter, 0).itemView.findViewById(R.id.cb_song_fav);
        assertTrue(favourite.isChecked());
        favourite.performClick();
        assertFalse(database.isFavorite("1"));
        assertTrue(favourites.isEmpty());
        assertEquals(1, changes);
    }
}
