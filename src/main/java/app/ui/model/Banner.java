/*
 * Immutable banner holding its id, name, image URL and the songs SearchTask parsed with it.
 * getSongs returns the stored list itself, so changes made to it show in the banner.
 */
package app.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Banner implements Serializable {

    private final String id, name, image;
    private final ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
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

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
