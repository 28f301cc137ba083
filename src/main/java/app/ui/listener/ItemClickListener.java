/*
 * Reports a tapped position together with a type string.
 */
package app.ui.listener;

public interface ItemClickListener {
    void onClick(int position, String type);
}
