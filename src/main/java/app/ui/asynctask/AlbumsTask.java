/*
 * Runs one album request through AsyncTask: onStart on the main thread, then fetch and parse in
 * the background, then onResult with the status and the albums. SearchTask also uses the static
 * albums parser for the albums in its own answer.
 */
package app.ui.asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.interfaces.AlbumsCallback;
import app.ui.model.Album;
import app.ui.task.SongsFetchTask;

/** Fetches one page of albums: {"status": "1", "albums": [{"id", "name", "image", "artist"}]}. */
public class AlbumsTask extends AsyncTask<String, Void, ArrayList<Album>> {

    private final AlbumsCallback callback;
    private String status = "0";

    public AlbumsTask(AlbumsCallback callback) {
        this.callback = callback;
    }

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped. The
     * "image" string fills both image and thumb.
     */
    static ArrayList<Album> albums(JSONArray array) {
        ArrayList<Album> albums = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null)
                albums.add(new Album(json.optString("id"), json.optString("name"),
                        json.optString("image"), json.optString("image"),
                        json.optString("artist")));
        }
        return albums;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<Album> doInBackground(String... urls) {
        JSONObject answer = SongsFetchTask.fetch(urls[0]);
        status = SongsFetchTask.status(answer);
        // status is kept in a field so onPostExecute can pass it on; any status other than "1"
        // yields an empty list.
        return status.equals("1") ? albums(answer.optJSONArray("albums")) : new ArrayList<Album>();
    }

    @Override
    protected void onPostExecute(ArrayList<Album> albums) {
        callback.onResult(status, albums);
    }
}
