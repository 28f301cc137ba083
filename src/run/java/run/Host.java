package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ObmeVo.Music.Songs.MusicInterNonet.R;
import com.ObmeVo.utils.AppData;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import server.MusicServer;

/**
 * The host the app runs in under Robolectric, for the start command and the tests: the music
 * server stand-in with the setting pointing at it, the content providers the device would have,
 * and ways to wait for the app and to see what it shows.
 */
public final class Host {

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the music server stand-in on a free port and points the app's setting at it. */
    public static HttpServer startServer() throws IOException {
        HttpServer server = MusicServer.start(0, Paths.get("stubs/server/catalogue.txt"));
        AppData.saveServer(context(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Registers Picasso's provider and the media store stand-in, as a device would have them. */
    public static void setupProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.ObmeVo.Music.Songs.MusicInterNonet.com.squareup.picasso");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The folder LocalSongsFragment lists: the app's folder on external storage. */
    public static String musicFolder() {
        return Environment.getExternalStorageDirectory().getPath() + "/"
                + context().getString(R.string.app_name) + "/";
    }

    /** Puts a song in the media store stand-in, in the app's folder, playable by the player. */
    public static void addDeviceSong(long id, String title, String artist, long artistId,
                                     String album, long albumId) {
        String path = musicFolder() + title.replace(' ', '_') + ".mp3";
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media._ID, id);
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        song.put(MediaStore.Audio.Media.ARTIST, artist);
        song.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        song.put(MediaStore.Audio.Media.DATA, path);
        song.put(MediaStore.Audio.Media.DURATION, 180000 + id * 1000);
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        playable(path);
    }

    public static void addDeviceAlbum(long id, String name, String artist) {
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Albums._ID, id);
        album.put(MediaStore.Audio.Albums.ALBUM, name);
        album.put(MediaStore.Audio.Albums.ARTIST, artist);
        album.put(MediaStore.Audio.Albums.ALBUM_ART, "/art/" + id + ".png");
        context().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
    }

    /** A few device songs in two albums, as a run shows them. */
    public static void fillDeviceMusic() {
        addDeviceAlbum(1, "Harbour Lights", "Ada Stone");
        addDeviceAlbum(2, "Night Trains", "Ben Rivers");
        addDeviceSong(1, "Anchor", "Ada Stone", 1, "Harbour Lights", 1);
        addDeviceSong(2, "Beacon", "Ada Stone", 1, "Harbour Lights", 1);
        addDeviceSong(3, "Carriage", "Ben Rivers", 2, "Night Trains", 2);
        addDeviceSong(4, "Depot", "Ben Rivers", 2, "Night Trains", 2);
    }

    /** Robolectric's media player stands in for the device's audio: it knows this source. */
    public static void playable(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    public static boolean settle(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the main looper's clock moves on too, so that animations and delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while, so that the app's tasks answer. */
    public static void settle(long ms) {
        settle(() -> false, ms);
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
