/*
 * Immutable id, name and image of a category, parsed by CategoriesTask and shown by
 * CategoryAdapter.
 */
package app.ui.item;

import java.io.Serializable;

public class Category implements Serializable {

    private final String id, name, image;

    public Category(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
