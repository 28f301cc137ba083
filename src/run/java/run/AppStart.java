package run;

import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import com.ObmeVo.Music.Songs.MusicInterNonet.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app in its host, Robolectric: the music server stand-in and the device's providers
 * come up, MainActivity launches, and what it shows is drawn to target/screen.png and printed.
 * -Dopen="Drawer item" then selects that drawer item, as a person's tap would (and allows the
 * permission the app then asks for).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = Host.startServer();
        Host.setUp();
        Host.fillDeviceMusic();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.settle(3000);
            String open = System.getProperty("open");
            if (open != null) {
                for (int i = 0; i < activity.navigationView.getMenu().size(); i++) {
                    MenuItem item = activity.navigationView.getMenu().getItem(i);
                    if (item.getTitle().toString().equalsIgnoreCase(open))
                        activity.onNavigationItemSelected(item);
                }
                // a person asked for a permission allows it
                ShadowActivity.PermissionsRequest request =
                        shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    shadowOf(activity.getApplication()).grantPermissions(
                            request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    activity.onRequestPermissionsResult(request.requestCode,
                            request.requestedPermissions, granted);
                }
                Host.settle(3000);
            }
            Host.screenshot(activity, "target/screen.png");
            System.out.println("Screen drawn to target/screen.png. Visible texts:");
            for (String text : Host.visibleTexts(activity))
                System.out.println("  " + text);
        } finally {
            server.stop(0);
        }
    }
}
