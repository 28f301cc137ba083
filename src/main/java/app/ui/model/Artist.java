/*
 * Immutable id, name and image of an artist, parsed from the "artists" array by SearchTask and
 * passed to its listener.
 */
package app.ui.model;

import java.io.Serializable;

public class Artist implements Serializable {

    private final String id, name, image;

    public Artist(String id, String name, String image) {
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
