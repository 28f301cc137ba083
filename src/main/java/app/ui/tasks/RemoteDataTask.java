/*
 * Performs a plain HTTP GET and returns the body as a UTF-8 string. The static get is also used by
 * SongsFetchTask.fetch, and the task form runs it between onStart and onResult on the main thread.
 */
package app.ui.tasks;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ui.listeners.RemoteDataListener;

/** GETs its URL off the main thread and hands the body, or null on any failure, to onResult. */
public class RemoteDataTask extends AsyncTask<String, Void, String> {

    /**
     * The 15000 ms limit applies to connecting and to each read, so a stalled server gives null
     * after 15 s without data.
     */
    private static final int TIMEOUT_MS = 15000;

    private final RemoteDataListener listener;

    public RemoteDataTask(RemoteDataListener listener) {
        this.listener = listener;
    }

    /** The body of a successful GET, or null. */
    public static String get(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, such as 204 or 404, returns null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors all become null, and the finally block still
            // disconnects.
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        return get(urls[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onResult(response);
    }
}
