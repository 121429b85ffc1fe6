package com.ELRERIX.u3dplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** A local HTTP server for the tests, with the helpers that run a screen under Robolectric. */
class TestServer implements AutoCloseable {
    final HttpServer server;
    /** Each request as "METHOD /path?query body". */
    final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** How long each answer waits after its request is recorded. */
    volatile long delayMs;

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            byte[] answer = files.getOrDefault(exchange.getRequestURI().getPath(), "ok".getBytes());
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Launches the screen that an activity started, as Android would. */
    static <T extends Activity> T launchStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper in step with real time until the condition holds; false on timeout. */
    static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return false;
    }
}
