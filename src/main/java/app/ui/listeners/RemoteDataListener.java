/*
 * Told when RemoteDataTask starts, then given the body or null.
 */
package app.ui.listeners;

public interface RemoteDataListener {
    void onStart();

    void onResult(String response);
}
