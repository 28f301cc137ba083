/*
 * Runs the app's main screen: it inflates its content into an inherited drawer layout, loads the
 * song data, shows the dashboard first and routes drawer selections to fragments or other
 * activities. At startup the data comes either from a RemoteDataTask followed by DataLoader when a
 * network is available, or from DataLoader alone in offline mode; both paths end in the same ready
 * callback that refreshes MusicController. Fragment screens go through replaceFragment, which
 * clears the back stack and then either replaces the content with the dashboard or hides the
 * current fragment and stacks the new one. Drawer navigation shares one ad counter, and
 * onBackPressed closes open layers one at a time before asking to exit.
 */
package com.ObmeVo.Music.Songs.MusicInterNonet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.music.AlbumsFragment;
import app.ui.music.DashboardFragment;
import app.ui.music.FavoritesFragment;
import app.ui.music.LocalSongsFragment;
import app.ui.music.PlaylistFragment;
import app.ui.music.SongsByCategoryFragment;
import app.ui.listeners.RemoteDataListener;
import app.ui.tasks.RemoteDataTask;
import app.ui.listeners.DataReadyListener;

import android.media.MediaPlayer;

import com.ObmeVo.utils.AppData;
import com.ObmeVo.utils.DataLoader;
import com.ObmeVo.utils.MusicController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

/**
 * Drawer host activity; navigationView, slidingPanel, dialog and musicPlayer are inherited fields,
 * since none is declared in this class.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Created in onCreate with a callback that refreshes musicController, and loaded by both the
     * online and the offline startup path.
     */
    DataLoader dataLoader;
    MusicController musicController;
    /**
     * The support fragment manager, kept once and passed to every replaceFragment call and read by
     * onBackPressed.
     */
    FragmentManager backStack;
    // every adThreshold-th navigation shows the interstitial before switching
    int adCounter = 1;
    /**
     * The counter starts at 1 and each selection below the threshold adds one, so after four
     * selections it reaches 5 and the fifth selection takes the ad branch, giving an ad on every
     * fifth selection while ads load in time.
     */
    int adThreshold = 5;
    /**
     * Loaded once in onCreate and reloaded after each close, so a fresh ad can be ready for the
     * next threshold hit.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump makes views inflated by this activity pass
        // through that library's inflation interceptors.
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content_main goes inside the inherited layout's content_frame, so the drawer and panel
        // set up by the base class stay around it.
        FrameLayout container = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, container);

        // Marked open here and cleared in onDestroy, so other code reading AppData can tell
        // whether this screen is alive.
        AppData.isAppOpen = true;
        // Built before dataLoader because the ready callback below calls
        // musicController.refresh().
        musicController = new MusicController(this);
        musicController.setupWindow(getWindow());

        backStack = getSupportFragmentManager();

        // The first ad request starts at launch so an ad has time to load before the counter first
        // reaches the threshold.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        navigationView.setNavigationItemSelectedListener(this);

        // The ready callback refreshes the panel whenever dataLoader finishes, on both the online
        // and the offline path.
        dataLoader = new DataLoader(this, new DataReadyListener() {
            @Override
            public void onReady() {
                musicController.refresh();
            }
        });

        // Online, data is loaded only after the remote task returns; offline, the local load runs
        // at once and the player is switched to offline mode.
        if (musicController.isNetworkAvailable())
            loadRemoteData();
        else {
            dataLoader.load();
            musicPlayer.onOfflineMode();
        }
        // Runs after the data load has only been started, so the dashboard shows before the remote
        // result may have arrived.
        showHomeFragment();
    }


    @Override
    public void onBackPressed() {

        // Back presses peel one layer at a time in this order: open drawer, showing dialog,
        // expanded panel, back-stack entry, and only then the exit prompt.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (backStack.getBackStackEntryCount() != 0) {
            // Reads the tag of the fragment whose list position equals the back-stack depth; with
            // a dashboard and one stacked screen, depth 1 selects position 1.
            String tag = (backStack.getFragments().get(backStack.getBackStackEntryCount())).getTag();
            // Dashboard and home tags are both shown as the home title, with the home item checked
            // in the drawer.
            if (tag.equals(getString(R.string.dashboard)) || tag.equals(getString(R.string.home))) {
                tag = getString(R.string.home);
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(tag);
            // The title is set before the default back handling pops the entry.
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }


    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The custom dialog theme is used only on Lollipop and later; older versions get the
        // default dialog look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        else
            builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.exit));
        builder.setIcon(R.drawable.logo);
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes this activity together with the activities below it in the task that
                // share its affinity, leaving the app instead of returning to an earlier screen.
                finishAffinity();
            }
        });
        // The cancel button has no action of its own; the dialog closes on the button press.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton("rate app", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own store page, built from the running package name.
                final String appPkg = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPkg)));
                } catch (ActivityNotFoundException anfe) {
                    // When no app handles the market scheme, the same page is opened as a Play
                    // Store web address in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                            ("http://play.google.com/store/apps/details?id=" + appPkg)));
                }
            }
        });
        builder.show();
    }


    @Override
    public Boolean checkStoragePermission() {
        // Only the write-storage permission decides the result; the phone-state permission is
        // requested alongside it but not checked here.
        int requestWriteExternalStorage = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        if (requestWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            // Below Marshmallow no request is made, so a missing permission just returns false
            // with no later result callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE}, 1);
            }
            // False means the caller must not open the local songs screen now; if the user grants
            // the request, onRequestPermissionsResult opens it.
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is checked, which is the write-storage entry because it is
            // first in the requested array.
            boolean result = grantResults.length > 0 && grantResults[0] == PackageManager
                    .PERMISSION_GRANTED;
            // A grant opens the downloads screen, finishing the navigation that
            // checkStoragePermission deferred.
            if (result)
                replaceFragment(new LocalSongsFragment(), getString(R.string.downloads), backStack);
            else
                Toast.makeText(MainActivity.this, getResources().getString(R.string
                                .err_cannot_use_features),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }

    private void showHomeFragment() {
        replaceFragment(new DashboardFragment(), getResources().getString(R.string.dashboard),
                backStack);
        // Checks the home item so the drawer matches the dashboard shown at startup.
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * The title doubles as the fragment tag and back-stack name, and onBackPressed later reads it
     * back as the action bar title.
     */
    public void replaceFragment(Fragment fragment, String fragmentTitle,
                                FragmentManager fragmentManager) {
        // The loop bound is re-read each pass, since fragmentManager.popBackStackImmediate() runs inside the loop.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The dashboard replaces the container's content with no back-stack entry, so it is the
        // base layer that back presses return to.
        if (fragmentTitle.equals(getString(R.string.dashboard))) {
            fragmentTransaction.replace(R.id.fragment, fragment, fragmentTitle);
        } else {
            // After the pops, the fragment at the list position equal to the remaining back-stack
            // depth is hidden instead of removed, and the new screen is added over it.
            fragmentTransaction.hide(fragmentManager.getFragments().get
                    (fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, fragmentTitle);
            fragmentTransaction.addToBackStack(fragmentTitle);
        }
        fragmentTransaction.commit();
        // The title is set at once, even though the commit is applied later.
        getSupportActionBar().setTitle(fragmentTitle);

        // Collapsing an expanded player panel makes the new screen visible after navigation.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Cases for fragment screens go through replaceFragment; the music library and settings
        // cases start separate activities instead.
        int id = item.getItemId();
        final Fragment fragment;

        switch (id) {
            case R.id.nav_home: {
                // Every case follows the same rule: at the threshold, when interstitialAd.isLoaded()
                // holds, the screen change moves into the listener's onAdClosed() callback, which
                // resets the counter and requests a fresh ad first. Otherwise navigation happens at
                // once.
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The listener is set right after show() and holds the deferred
                        // navigation, so the screen changes only once the ad is closed.
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                replaceFragment(new DashboardFragment(), getString
                                                (R.string.dashboard),
                                        backStack);
                            }
                        });
                    } else {
                        // When no ad is loaded at the threshold, the counter still resets, so the
                        // next chance for an ad comes four selections later.
                        adCounter=1;
                        fragment = new DashboardFragment();
                        replaceFragment(fragment, getString(R.string.dashboard), backStack);
                    }
                } else {
                    adCounter++;
                    fragment = new DashboardFragment();
                    replaceFragment(fragment, getString(R.string.dashboard), backStack);
                }
                break;
            }
            case R.id.nav_downloads: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                // After the ad, permission is checked again; if it is missing, the
                                // request is made and the downloads screen opens from the
                                // permission callback.
                                if (checkStoragePermission()) {
                                    Fragment fragment = new LocalSongsFragment();
                                    replaceFragment(fragment, getString(R.string
                                                    .downloads),
                                            backStack);
                                }
                            }
                        });
                    } else {
                        adCounter=1;
                        if (checkStoragePermission()) {
                            fragment = new LocalSongsFragment();
                            replaceFragment(fragment, getString(R.string.downloads), backStack);
                        }
                    }
                } else {
                    adCounter++;
                    // The counter is raised even when permission is missing and no screen opens,
                    // so a refused request still counts as a selection.
                    if (checkStoragePermission()) {
                        fragment = new LocalSongsFragment();
                        replaceFragment(fragment, getString(R.string.downloads), backStack);
                    }
                }
                break;
            }
            case R.id.nav_myplaylist: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Fragment fragment = new PlaylistFragment();
                                replaceFragment(fragment, getString(R.string.myplaylist), backStack);
                            }
                        });
                    } else {
                        adCounter=1;
                        fragment = new PlaylistFragment();
                        replaceFragment(fragment, getString(R.string.myplaylist), backStack);
                    }
                } else {
                    adCounter++;
                    fragment = new PlaylistFragment();
                    replaceFragment(fragment, getString(R.string.myplaylist), backStack);
                }
                break;
            }
            case R.id.nav_favourite: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Fragment fragment = new FavoritesFragment();
                                replaceFragment(fragment, getString(R.string.favourite), backStack);
                            }
                        });
                    } else {
                        adCounter=1;
                        fragment = new FavoritesFragment();
                        replaceFragment(fragment, getString(R.string.favourite), backStack);
                    }
                } else {
                    adCounter++;
                    fragment = new FavoritesFragment();
                    replaceFragment(fragment, getString(R.string.favourite), backStack);
                }
                break;
            }
            case R.id.nav_allsongs: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Fragment fragment = new SongsByCategoryFragment();
                                replaceFragment(fragment, getString(R.string
                                                .all_songs),
                                        backStack);
                            }
                        });
                    } else {
                        adCounter=1;
                        fragment = new SongsByCategoryFragment();
                        replaceFragment(fragment, getString(R.string.all_songs), backStack);
                    }
                } else {
                    adCounter++;
                    fragment = new SongsByCategoryFragment();
                    replaceFragment(fragment, getString(R.string.all_songs), backStack);
                }
                break;
            }
            case R.id.nav_albums: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Fragment fragment = new AlbumsFragment();
                                replaceFragment(fragment, getString(R.string.albums),
                                        backStack);
                            }
                        });
                    } else {
                        adCounter=1;
                        fragment = new AlbumsFragment();
                        replaceFragment(fragment, getString(R.string.albums), backStack);
                    }
                } else {
                    adCounter++;
                    fragment = new AlbumsFragment();
                    replaceFragment(fragment, getString(R.string.albums), backStack);
                }
                break;
            }
            case R.id.nav_music_library: {

                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                // Library and settings open as new activities on top of this one,
                                // so the fragment back stack and the title are left as they were.
                                Intent i = new Intent(MainActivity.this, OfflineMusicActivity
                                        .class);
                                startActivity(i);
                            }
                        });
                    } else {
                        adCounter=1;
                        Intent i = new Intent(MainActivity.this, OfflineMusicActivity.class);
                        startActivity(i);
                    }
                } else {
                    adCounter++;
                    Intent i = new Intent(MainActivity.this, OfflineMusicActivity.class);
                    startActivity(i);
                }
                break;
            }
            case R.id.nav_settings: {
                if (adCounter == adThreshold) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                adCounter = 1;
                                interstitialAd.loadAd(new AdRequest.Builder().build());
                                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(i);

                            }
                        });
                    } else {
                        adCounter=1;
                        Intent i = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(i);
                    }
                } else {
                    adCounter++;
                    Intent i = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(i);
                }
                break;
            }
        }

        // The drawer is closed for every item, including an ad-deferred one, whose screen changes
        // later when the ad closes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public void loadRemoteData() {
        new RemoteDataTask(new RemoteDataListener() {

            @Override
            public void onResult(String response) {
                // The response string is not read here; on a result the same DataLoader load runs
                // as offline, then the player is told the data is ready.
                dataLoader.load();
                musicPlayer.onDataLoaded();
            }

            @Override
            public void onStart() {

            }

        }).execute(AppData.apiUrl);
    }

    @Override
    protected void onDestroy() {

        // Cleared before the player check so other code sees the app closed while the service is
        // being stopped.
        AppData.isAppOpen = false;

        // Reads the service's static player; a null value means no playback was ever set up and
        // nothing is sent.
        MediaPlayer player = PlayerService.player;
        // The stop action goes to PlayerService through startService only when a player exists and
        // player.isPlaying() is false. super.onDestroy() runs last.
        if (player != null && !player.isPlaying()) {
            final Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
            serviceIntent.setAction("action.ACTION_STOP");
            startService(serviceIntent);
        }
        super.onDestroy();
    }
}
