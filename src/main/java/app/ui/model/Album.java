/*
 * Immutable album record. AlbumAdapter reads image when online and thumb otherwise; AlbumsTask
 * fills both from the same "image" key, so both cells show the same string.
 */
package app.ui.model;

import java.io.Serializable;

public class Album implements Serializable {

    private final String id, name, image, thumb, artist;

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
