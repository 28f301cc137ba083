/*
 * Reads banners, artists, albums and songs from one answer in a single background pass and stores
 * them in fields, which onPostExecute hands to the listener together with the status. onStart runs
 * first, on the main thread. SongsFetchTask.songs parses banner songs and top-level songs, and
 * AlbumsTask.albums parses albums.
 */
package app.ui.asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.listener.SearchResultListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Song;
import app.ui.task.SongsFetchTask;

/**
 * Fetches the home answer: {"status": "1", "banners": [{"id", "name", "image", "songs": [...]}],
 * "albums": [...], "artists": [{"id", "name", "image"}], "songs": [...]}.
 */
public class SearchTask extends AsyncTask<String, Void, Void> {

    private final SearchResultListener listener;
    private String status = "0";
    /**
     * Every list field starts as an empty list, and the parsers always return a new list, so the
     * listener never gets null.
     */
    private final ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    public SearchTask(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(String... urls) {
        JSONObject answer = SongsFetchTask.fetch(urls[0]);
        status = SongsFetchTask.status(answer);
        // On any status other than "1", all four lists stay empty and only the status tells the
        // screen what happened.
        if (!status.equals("1"))
            return null;
        JSONArray array = answer.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Each banner carries its own parsed song list; a banner without a "songs" array gets
            // an empty one.
            if (json != null)
                banners.add(new Banner(json.optString("id"), json.optString("name"),
                        json.optString("image"), SongsFetchTask.songs(json.optJSONArray("songs"))));
        }
        array = answer.optJSONArray("artists");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null)
                artists.add(new Artist(json.optString("id"), json.optString("name"),
                        json.optString("image")));
        }
        albums = AlbumsTask.albums(answer.optJSONArray("albums"));
        songs = SongsFetchTask.songs(answer.optJSONArray("songs"));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onEnd(status, banners, albums, artists, songs);
    }
}
