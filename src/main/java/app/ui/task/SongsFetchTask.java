/*
 * Shared request pipeline: fetch gets the body through RemoteDataTask.get and parses it as a JSON
 * object, and status reads its status with "0" as the default. song and songs turn JSON into Song
 * objects. The task runs these steps on a background thread between onStart and onEnd; AlbumsTask,
 * CategoriesTask and SearchTask call the same static helpers.
 */
package app.ui.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.listener.SongsCallback;
import app.ui.model.Song;
import app.ui.tasks.RemoteDataTask;

/**
 * Fetches one page of songs. The server answers {"status": "1", "songs": [...]}; a failed request
 * or an unreadable answer gives status "0" and no songs.
 */
public class SongsFetchTask extends AsyncTask<String, Void, ArrayList<Song>> {

    private final SongsCallback callback;
    private String status = "0";

    public SongsFetchTask(SongsCallback callback) {
        this.callback = callback;
    }

    /** The answer's status, or "0" when there is no readable answer. */
    public static String status(JSONObject answer) {
        // A null answer and a missing key both give "0", so callers can compare with "1" without a
        // null check.
        return answer == null ? "0" : answer.optString("status", "0");
    }

    /** The answer as JSON, or null. */
    public static JSONObject fetch(String url) {
        String body = RemoteDataTask.get(url);
        try {
            // A body that is not a JSON object, such as an HTML error page, is caught and reported
            // as null.
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Song song(JSONObject json) {
        String title = json.optString("title"), artist = json.optString("artist");
        // The "image" key fills both image and thumb, and all four counts are fixed at "0".
        return new Song(json.optString("id"), json.optString("category_id"),
                json.optString("category"), artist, json.optString("url"),
                json.optString("image"), json.optString("image"), title,
                json.optString("duration"), "Title - " + title + "</br>Artist - " + artist,
                "0", "0", "0", "0");
    }

    public static ArrayList<Song> songs(JSONArray array) {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null)
                songs.add(song(json));
        }
        return songs;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<Song> doInBackground(String... urls) {
        JSONObject answer = fetch(urls[0]);
        status = status(answer);
        // answer cannot be null here, because a null answer has status "0".
        return status.equals("1") ? songs(answer.optJSONArray("songs")) : new ArrayList<Song>();
    }

    @Override
    protected void onPostExecute(ArrayList<Song> songs) {
        callback.onEnd(status, songs);
    }
}
