/*
 * Runs one category request through AsyncTask: onStart on the main thread, then fetch and parse on
 * a background thread, then onResult with the status string and the parsed categories.
 */
package app.ui.asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.interfaces.CategoriesCallback;
import app.ui.item.Category;
import app.ui.task.SongsFetchTask;

/** Fetches one page of categories: {"status": "1", "categories": [{"id", "name", "image"}]}. */
public class CategoriesTask extends AsyncTask<String, Void, ArrayList<Category>> {

    private final CategoriesCallback callback;
    private String status = "0";

    public CategoriesTask(CategoriesCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<Category> doInBackground(String... urls) {
        JSONObject answer = SongsFetchTask.fetch(urls[0]);
        status = SongsFetchTask.status(answer);
        ArrayList<Category> categories = new ArrayList<>();
        // When the status is not "1", the array stays null, the loop is skipped and an empty list
        // is returned. Entries that are not objects are dropped, and missing keys become empty
        // strings through optString.
        JSONArray array = status.equals("1") ? answer.optJSONArray("categories") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null)
                categories.add(new Category(json.optString("id"), json.optString("name"),
                        json.optString("image")));
        }
        return categories;
    }

    @Override
    protected void onPostExecute(ArrayList<Category> categories) {
        callback.onResult(status, categories);
    }
}
