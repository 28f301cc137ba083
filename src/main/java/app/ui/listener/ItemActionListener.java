package app.ui.listener;

/**
 * What a list adapter tells its screen: the list changed (a row was removed or filtered), or a row
 * was tapped.
 */
public interface ItemActionListener {
    void onListChanged();

    void onItemClick(int position);
}
