/*
 * Exercises MainActivity's navigation: drawer selections, the ad that gates every fifth selection,
 * the order in which back unwinds the screen, and the exit dialog. Tests call
 * onNavigationItemSelected and onBackPressed directly. They read the result from the action bar
 * title, the top fragment's tag, the drawer state and Robolectric shadows for started activities,
 * permission requests and dialogs. title and top are small readers shared by the tests, while
 * exitDialog and press drive the exit dialog. Each back press is expected to remove one layer, so
 * the order of steps in the back test matters.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.ui.model.Song;
import run.Host;

public class NavigationTest extends AppTest {

    /**
     * The title changes at the moment of selection, so it shows which screen was chosen before any
     * animation finishes.
     */
    static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The fragment shown on top in the main area. */
    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The test takes the last entry to be the newest screen added; with no fragments, get(-1)
        // would throw.
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void everyFifthSelectionGoesThroughTheAdAndTheOthersNavigateAtOnce() {
        MainActivity activity = start();
        // items and titles are parallel arrays: entry i of titles is the title that selecting
        // items[i] must set.
        int[] items = {R.id.nav_favourite, R.id.nav_myplaylist, R.id.nav_albums, R.id.nav_allsongs};
        String[] titles = {"Favourites", "My playlists", "Albums", "All songs"};
        // The drawer is opened first so that each selection can also be checked to close it.
        activity.drawer.openDrawer(Gravity.START);
        Host.settle(1000);
        // Each round makes four plain selections and then a fifth that goes through the ad;
        // adCounter reads 1 after both fifths, so the count starts over once an ad has run.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 4; i++) {
                activity.onNavigationItemSelected(activity.navigationView.getMenu()
                        .findItem(items[i]));
                // at once: the screen and its title change before anything else runs
                assertEquals(titles[i], title(activity));
                // Closing the drawer animates, so the fragment tag is checked only after the
                // drawer reports closed, with a limit of 2000.
                Host.settle(() -> !activity.drawer.isDrawerOpen(Gravity.START), 2000);
                assertEquals(titles[i], top(activity).getTag());
                assertFalse(activity.drawer.isDrawerOpen(Gravity.START));
                // the dashboard and its bottom bar stay hidden under each screen
                assertNull(shown(activity.getWindow().getDecorView(), R.id.space));
            }
            // Round 0 ends on Home and round 1 on Downloads, so both destinations behind the ad
            // are covered.
            activity.onNavigationItemSelected(activity.navigationView.getMenu()
                    .findItem(round == 0 ? R.id.nav_home : R.id.nav_downloads));
            // the fifth waits for the ad, which closes at once: its close opens the screen
            assertEquals("All songs", title(activity));
            Host.settle(200);
            // After the ad the counter is back at 1, not 5 or 10, which shows it cycles with each
            // ad.
            assertEquals(1, activity.adCounter);
            if (round == 0)
                assertEquals("Home", title(activity));
        }
        // downloads, after the ad, first asks for the storage permission
        assertEquals("All songs", title(activity));
        // Request code 1 is the code under which the permission is asked, so a change to that code
        // must be matched here.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Settings starts a separate activity instead of swapping a fragment, so it is checked
        // through the next started intent.
        activity.onNavigationItemSelected(activity.navigationView.getMenu()
                .findItem(R.id.nav_settings));
        Host.settle(100);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backUnwindsDrawerDialogPanelAndScreenOneAPress() {
        MainActivity activity = start();
        // Two screens are opened so that, after the panel, back still has a screen to leave.
        drawer(activity, R.id.nav_allsongs);
        drawer(activity, R.id.nav_favourite);
        // A song is shown in the now-playing area first so that the sliding panel has content to
        // expand.
        activity.updateNowPlaying(new Song("1", "", "", "Ada", "", "", "", "Quiet Road", "2:00",
                "", "0", "0", "0", "0"), "home");
        Host.settle(100);
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        Host.settle(() -> activity.slidingPanel.getPanelState()
                == SlidingUpPanelLayout.PanelState.EXPANDED, 3000);
        // The back handler checks the activity.dialog field, so the test assigns and shows a
        // dialog there directly.
        activity.dialog = new Dialog(activity);
        activity.dialog.show();
        activity.drawer.openDrawer(Gravity.START);
        Host.settle(() -> activity.drawer.isDrawerOpen(Gravity.START), 3000);

        // The drawer closes first even though a dialog is showing, because it is the outermost
        // layer.
        activity.onBackPressed();
        Host.settle(() -> !activity.drawer.isDrawerOpen(Gravity.START), 3000);
        assertFalse(activity.drawer.isDrawerOpen(Gravity.START));
        assertTrue(activity.dialog.isShowing());

        // One press closes only the dialog, and the panel stays expanded until the next press.
        activity.onBackPressed();
        assertFalse(activity.dialog.isShowing());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                activity.slidingPanel.getPanelState());

        activity.onBackPressed();
        Host.settle(() -> activity.slidingPanel.getPanelState()
                == SlidingUpPanelLayout.PanelState.COLLAPSED, 3000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED,
                activity.slidingPanel.getPanelState());
        assertEquals("Favourites", title(activity));

        // From Favourites, back goes straight to Home rather than to All songs: the back stack
        // empties, the dashboard shows again and Home is checked in the menu.
        activity.onBackPressed();
        Host.settle(200);
        assertEquals("Home", title(activity));
        assertNotNull(shown(activity.getWindow().getDecorView(), R.id.space));
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // This press still had a screen to leave, so no exit dialog has appeared yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        activity.onBackPressed();
        // Only on Home with nothing else open does back show the exit AlertDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Call it only while the activity is on Home with nothing open, because the latest dialog is
     * cast to AlertDialog.
     */
    static AlertDialog exitDialog(MainActivity activity) {
        activity.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The short settle lets the click's posted work finish before the caller asserts.
        Host.settle(50);
    }

    @Test
    public void theExitDialogExitsCancelsAndRatesTheApp() {
        MainActivity activity = start();
        AlertDialog dialog = exitDialog(activity);
        assertEquals("Exit", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle))
                .getText().toString());
        assertEquals("Do you want to exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable() != null);
        // The negative button only dismisses, so the activity keeps running.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // with no store app, rating falls back to the web store
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        // A made-up browser entry is the only handler, registered first for the web store link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // The neutral button rates the app; while only the web intent resolves, it opens the web
        // page.
        press(exitDialog(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        // Once the market intent resolves too, the same button prefers it over the web link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, browser);
        press(exitDialog(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The positive button finishes the activity.
        press(exitDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
