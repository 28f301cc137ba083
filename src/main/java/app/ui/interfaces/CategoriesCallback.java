/*
 * Told when CategoriesTask starts, then given its status and categories.
 */
package app.ui.interfaces;

import java.util.ArrayList;

import app.ui.item.Category;

public interface CategoriesCallback {
    void onStart();

    void onResult(String status, ArrayList<Category> categories);
}
