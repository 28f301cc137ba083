package com.ObmeVo.Music.Songs.MusicInterNonet;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.ui.asynctask.AlbumsTask;
import app.ui.asynctask.CategoriesTask;
import app.ui.asynctask.SearchTask;
import app.ui.interfaces.AlbumsCallback;
import app.ui.interfaces.CategoriesCallback;
import app.ui.item.Category;
import app.ui.listener.SearchResultListener;
import app.ui.listener.SongsCallback;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Banner;
import app.ui.model.Song;
import run.Host;

public class TasksTest extends AppTest {

    /** What each callback was given: "start", then the status and the sizes of the lists. */
    final List<String> calls = new ArrayList<>();

    final SongsCallback songs = new SongsCallback() {
        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onEnd(String status, ArrayList<Song> list) {
            calls.add(status + ":" + list.size());
        }
    };

    void awaitCalls(int count) {
        Host.settle(() -> calls.size() == count, 5000);
    }

    @Test
    public void everyTaskReportsAFailedRequestAsAFailureWithNothingInIt() {
        String closed = "http://127.0.0.1:" + server.getAddress().getPort() + "/songs?page=1";
        server.stop(0);
        new app.ui.task.SongsFetchTask(songs).execute(closed);
        new AlbumsTask(new AlbumsCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResult(String status, ArrayList<Album> albums) {
                calls.add(status + ":" + albums.size());
            }
        }).execute(closed);
        new CategoriesTask(new CategoriesCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResult(String status, ArrayList<Category> categories) {
                calls.add(status + ":" + categories.size());
            }
        }).execute(closed);
        new SearchTask(new SearchResultListener() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onEnd(String status, ArrayList<Banner> banners, ArrayList<Album> albums,
                              ArrayList<Artist> artists, ArrayList<Song> list) {
                calls.add(status + ":" + (banners.size() + albums.size() + artists.size()
                        + list.size()));
            }
        }).execute(closed);
        awaitCalls(8);
        // each task starts, then ends with a status other than "1" and empty lists
        assertEquals(4, calls.stream().filter("start"::equals).count());
        assertEquals(4, calls.stream().filter("0:0"::equals).count());
    }

    @Test
    public void anAnswerThatIsNotJsonIsAFailure() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            new app.ui.task.SongsFetchTask(songs)
                    .execute("http://127.0.0.1:" + broken.getAddress().getPort() + "/songs?page=1");
            awaitCalls(2);
            assertEquals(List.of("start", "0:0"), calls);
        } finally {
            broken.stop(0);
        }
    }

}
