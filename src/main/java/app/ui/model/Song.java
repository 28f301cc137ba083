/*
 * Song record with fourteen String fields, built by SongsFetchTask.song from server JSON and by
 * Add2OfflinePlaylistActivity from MediaStore rows. Duration and the rate, view and download
 * counts are strings as well; both builders set the four counts to "0".
 */
package app.ui.model;

import java.io.Serializable;

/**
 * One song, from the server or from the device. For a device song the url is the file path and
 * the image and thumb hold its album id.
 */
public class Song implements Serializable {

    /**
     * description holds text joined with "</br>", which is how both builders produce it.
     */
    private final String id, categoryId, categoryName, artist, url, image, thumb, title, duration,
            description, totalRate, averageRate, views, downloads;

    public Song(String id, String categoryId, String categoryName, String artist, String url,
                String image, String thumb, String title, String duration, String description,
                String totalRate, String averageRate, String views, String downloads) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.thumb = thumb;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the image field: a URL for server songs and an album id for device songs.
     * FavoritesAdapter.loadArtwork therefore needs the online flag to know how to load it.
     */
    public String getArtwork() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
