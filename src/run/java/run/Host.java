package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;
import server.MusicServer;

/**
 * The host the app runs in under Robolectric, for the start command and the tests: the music
 * server stand-in with the setting pointing at it, the content providers the device would have,
 * and ways to wait for the app and to see what it shows.
 */
public final class Host {

    public static final Path CATALOGUE = Paths.get("stubs/server/catalogue.txt");

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the music server stand-in on a free port and points the app's setting at it; the
     * player can play each song it serves.
     */
    public static HttpServer startServer() throws IOException {
        HttpServer server = MusicServer.start(0, CATALOGUE);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppData.saveServer(context(), base + "/");
        for (String line : Files.readAllLines(CATALOGUE))
            if (line.startsWith("song|"))
                playable(base + line.split("\\|")[4]);
        return server;
    }

    /**
     * Sets up what the device would do for the app: Picasso's provider and the media store
     * stand-in, and the services the app starts (see settle).
     */
    public static void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.ObmeVo.Music.Songs.MusicInterNonet.com.squareup.picasso");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        services.clear();
        activities.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Tracker());
    }

    /** The activities that are resumed, which settle draws so that their animations run. */
    private static final List<Activity> activities = new ArrayList<>();
    /** The services that run, as the system keeps them: one instance a class. */
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<>();

    private static final class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            activities.add(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** Starts the services the app asked for and hands them their commands, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                services.remove(name);
            }
        }
    }

    /** Whether a service of that class runs. */
    public static boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** Draws each resumed activity once, as a frame on the screen would: animations move on. */
    private static void frame() {
        for (Activity activity : new ArrayList<>(activities)) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0)
                draw(activity);
        }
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

    /**
     * Runs the main looper, letting background work finish, until the condition holds; the
     * services the app starts run, and the screens are drawn.
     */
    public static boolean settle(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // the main looper's clock moves on too, so that animations and delays run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            frame();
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

    /** The activity's window, drawn. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
