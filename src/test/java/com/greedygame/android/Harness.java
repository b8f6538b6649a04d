package com.greedygame.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.sql.GGDungoenMaster;
import com.greedygame.stub.StubAdServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the stand-in ad server and the example game against it. */
public final class Harness {

    public static StubAdServer stub() throws IOException {
        return new StubAdServer(0, new File("stubs/creatives")).start();
    }

    /** A server that answers every request with the status and body; returns its API path. */
    public static String serve(int status, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1.5";
    }

    /** Stores the API path through the apipath broadcast, as a QA run does before init. */
    public static void pointAt(String apiPath) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GreedyGameAgent.gameActivity = host;
        host.sendBroadcast(new Intent("com.greedygame.apipath").putExtra("apipath", apiPath));
        idle();
    }

    public static ExampleGameActivity startGame(StubAdServer stub) {
        return startGame(stub.apiPath());
    }

    /** Starts the example game on the API path, which calls init, and waits for its listener. */
    public static ExampleGameActivity startGame(String apiPath) {
        pointAt(apiPath);
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(() -> game.done != null);
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The rows of a query on the event table, read through a connection of their own: the SDK's
     * shared helper closes its database after each call, from several threads.
     */
    public static List<List<String>> rows(String sql, String... args) {
        GGDungoenMaster db = new GGDungoenMaster();
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);
        List<List<String>> rows = new ArrayList<List<String>>();
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<String>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** The POSTs the stub took whose field key has the value. */
    public static List<Map<String, String>> posts(StubAdServer stub, String key, String value) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> post : stub.received()) {
            if (value.equals(post.get(key))) {
                found.add(post);
            }
        }
        return found;
    }
}
