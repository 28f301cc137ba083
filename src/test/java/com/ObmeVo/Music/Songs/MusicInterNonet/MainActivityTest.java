package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ObmeVo.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.ui.music.DashboardFragment;
import app.ui.music.HomeFragment;
import run.Host;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithDrawerTitleDashboardAndHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(() -> Host.visibleTexts(activity).contains("Top hits"), 5000);

        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertEquals(8, activity.navigationView.getMenu().size());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Dashboard")
                instanceof DashboardFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home")
                instanceof HomeFragment);
        List<String> texts = Host.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(
                List.of("Home", "Recent", "Categories", "Latest", "More", "Top hits")));
        // the server answered, so the queue streams from it
        assertTrue(AppData.isOnline);
        assertTrue(AppData.isAppOpen);
    }

    @Test
    public void offlineStartSwitchesThePlayerOfflineAndOffersRetry() {
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(500);

        assertFalse(AppData.isOnline);
        View retry = activity.findViewById(R.id.btn_empty_try);
        assertTrue(retry.isShown());
        assertTrue(Host.visibleTexts(activity).contains("Home"));
    }
}
