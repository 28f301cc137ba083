package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ObmeVo.utils.AppData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.Host;

/** Each test starts from the README's start: the server stand-in up, the providers set up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    HttpServer server;

    @Before
    public void startHost() throws Exception {
        // the app's shared state lives as long as the test JVM: each test starts it afresh
        AppData.playList.clear();
        AppData.playPosition = 0;
        AppData.isOnline = true;
        AppData.albums.clear();
        PlayerService.player = null;
        server = Host.startServer();
        Host.setUp();
    }

    @After
    public void stopHost() {
        server.stop(0);
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) Host.context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}
