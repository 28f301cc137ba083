/*
 * A single callback, onReady, with no arguments.
 */
package app.ui.listeners;

public interface DataReadyListener {
    void onReady();
}
