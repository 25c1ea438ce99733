/*
 * Runs a throwaway HTTP server on a free loopback port that answers every request to
 * /api/config.php with the status and body given to the constructor. The constructor only binds
 * the port and publishes the URL in the toolbar.configUrl system property. serve() starts handling
 * requests, and stop() ends handling but leaves the property set. close() stops the server and
 * writes previousUrl back, so a try-with-resources block undoes the property at its end. await()
 * lets a test wait for work on other threads while still draining the Robolectric main looper.
 */
package com.norlador.toolbar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * A panel on 127.0.0.1 for the tests: answers one status and body once serve() is called (a request
 * made before waits for it), and points toolbar.configUrl at itself until closed.
 */
final class TestPanel implements AutoCloseable {
    /**
     * Sample panel reply with versionId 7, a classic-style theme and three shortcuts whose actions
     * are a web URL, app:menu and promo:coupons; the overlay test relies on this order on the bar.
     */
    static final String CLASSIC = "{\"config\":{\"versionId\":7,\"theme\":{\"background\":\"#1E2A38\",\"foreground\":\"#F2F4F7\","
        + "\"active\":\"#FFC83D\",\"radius\":12,\"opacity\":50,\"toolbarStyle\":\"classic\"},\"shortcuts\":["
        + "{\"label\":\"Mapy\",\"icon\":\"M\",\"action\":\"https://maps.example/\"},"
        + "{\"label\":\"Menu\",\"icon\":\"=\",\"action\":\"app:menu\"},"
        + "{\"label\":\"Kupony\",\"icon\":\"K\",\"action\":\"promo:coupons\"}]}}";
    private final HttpServer server;
    /**
     * Read once at construction, before the constructor overwrites the property, so close() can
     * write it back.
     */
    private final String previousUrl = System.getProperty("toolbar.configUrl");

    TestPanel(int status, String body) throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/config.php", exchange -> {
            // The length sent is the UTF-8 byte count, not the character count, so non-ASCII text
            // in the body is measured correctly.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        // getAddress() reports the port that was actually bound, so the URL reaches this server
        // even though port 0 was requested.
        System.setProperty("toolbar.configUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/config.php");
    }

    /**
     * Returns this so construction and start fit in one expression, as in new TestPanel(200,
     * CLASSIC).serve().
     */
    TestPanel serve() { server.start(); return this; }

    /** Stops answering; the URL stays set, so a later refresh finds the panel unreachable. */
    void stop() { server.stop(0); }

    @Override public void close() { server.stop(0); System.setProperty("toolbar.configUrl", previousUrl); }

    /** Runs the main looper until the background work that posts to it is done, 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms. Each round idles the main looper so results posted back from a
        // background thread can run and make done true. On timeout it returns without error, and
        // the caller's asserts decide the outcome.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
    }
}
