package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ObmeVo.utils.AppData;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import run.Host;

/**
 * Each test starts from the README's start: the server stand-in up, the providers set up. The
 * helpers act as a person would: taps, drawer items, searches, the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set by startHost and stopped by stopHost, so each test's port is released.
     */
    HttpServer server;

    @Before
    public void startHost() throws Exception {
        // the app's shared state lives as long as the test JVM: each test starts it afresh
        AppData.playList.clear();
        // Tests that check isOnline after a song plays rely on these being the starting values.
        AppData.playPosition = 0;
        AppData.isOnline = true;
        AppData.albums.clear();
        // Cleared so that the tests' waits for PlayerService.player to be non-null only see a
        // player made during this test.
        PlayerService.player = null;
        server = Host.startServer();
        Host.setUp();
    }

    @After
    public void stopHost() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Waits up to 5 s for the "Top hits" text, as a sign that the home screen has loaded. If the
     * wait times out, it still returns the activity, and the test's later checks fail.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(() -> Host.visibleTexts(activity).contains("Top hits"), 5000);
        return activity;
    }

    /**
     * Clicks every bottom bar child whose text matches. Each child is cast to Button, so a child
     * of another type would throw a ClassCastException. Nothing settles afterwards.
     */
    static void tab(MainActivity activity, String name) {
        SpaceNavigationView bar = activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((Button) bar.getChildAt(i)).getText().toString().equals(name))
                bar.getChildAt(i).performClick();
    }

    static void drawer(MainActivity activity, int item) {
        // Calls the activity's handler directly with the menu item, as a tap in the drawer would.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        Host.settle(200);
    }

    /** The list with that id, once it shows that many rows. */
    static RecyclerView list(Activity activity, int id, int rows) {
        // Waits for exactly that row count, then asserts it, so a timeout fails with the expected
        // and the actual counts.
        Host.settle(() -> rows(activity, id) == rows, 5000);
        assertEquals(rows, rows(activity, id));
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** The shown view with that id: hidden screens keep views with the same ids. */
    @SuppressWarnings("unchecked")
    static <V extends View> V shown(View view, int id) {
        // A hidden view returns null without searching its children, so views under a hidden
        // screen are never found.
        if (!view.isShown())
            return null;
        if (view.getId() == id)
            return (V) view;
        // Searches depth first and returns the first shown match, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null)
                return (V) found;
        }
        return null;
    }

    static int rows(Activity activity, int id) {
        RecyclerView list = shown(activity.getWindow().getDecorView(), id);
        // Reports -1 when no list is shown or it has no adapter yet, so a wait for 0 rows is not
        // met by a list that is missing.
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getItemCount();
    }

    static String title(RecyclerView list, int position, int textId) {
        // Only works for rows that are laid out; findViewByPosition gives null for others, and
        // this line then throws a NullPointerException.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(textId))
                .getText().toString();
    }

    /** A person's tap on a row. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Takes the row's centre. The row's left and top are relative to the list, which is what
        // the list's dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come 50 ms apart at the same point, which makes a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle(100);
    }

    static void search(Activity activity, String query) {
        // Settles first so that the toolbar's menu, with its search item, is in place.
        Host.settle(100);
        MenuItem item = ((BaseActivity) activity).mainToolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        Host.settle(100);
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the oldest started intent not yet taken, so each call uses up one intent from the
        // queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with that intent, so the new screen gets the extras the previous screen put in.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        Host.settle(200);
        return activity;
    }

    /** Takes the network away; returns it, for goOnline. */
    static NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) Host.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network info, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    static void goOnline(NetworkInfo network) {
        shadowOf((ConnectivityManager) Host.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** A person's swipe up the list and down again to its end. */
    static void scrollDown(RecyclerView list) {
        // Scrolling up first makes the down scroll move the list even when it was already at its
        // end.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        Host.settle(200);
    }
}
