package app.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist. Details hold four entries taken from its newest songs: artwork URLs for an online
 * playlist, album ids for an offline one. A server playlist also has an image.
 */
public class Playlist implements Serializable {

    private final String id, title;
    private final ArrayList<String> details;
    private String image;

    public Playlist(String id, String title, ArrayList<String> details) {
        this.id = id;
        this.title = title;
        this.details = details;
    }

    public Playlist(String id, String title, String image, ArrayList<String> details) {
        this(id, title, details);
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getDetails() {
        return details;
    }

    public String getImage() {
        return image;
    }
}
