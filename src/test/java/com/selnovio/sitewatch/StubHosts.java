/*
 * Starts a Backend on a temporary copy of a JSON state and sends the app's https traffic to it.
 * The port of the latest start is kept in a system property that the https handler reads on every
 * connection. Restarting a backend therefore moves later requests to the new server, while the
 * handler is installed only once per JVM. await polls for the results of background work while it
 * drains the Robolectric main looper.
 */
package com.selnovio.sitewatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubs.Backend;

/**
 * Points the app's https URLs for sitewatch.example and monitor.example at the backend replacement
 * in stubs/ on 127.0.0.1; any other https host is unknown here, as it is on this machine.
 */
public final class StubHosts {
    public static final Path DATA = Path.of("stubs/backend.json");

    public static Backend start() throws Exception {
        return start(Files.readString(DATA));
    }

    // Starts a replacement on the given state; the port is kept where every class loader sees it.
    public static synchronized Backend start(String data) throws Exception {
        // Each start reads its own copy of the state, so a caller can pass changed JSON without
        // touching the shared data file.
        Path file = Files.createTempFile("backend", ".json");
        Files.writeString(file, data);
        Backend backend = new Backend(file);
        System.setProperty("sitewatch.stub.port", String.valueOf(backend.port()));
        // URL.setURLStreamHandlerFactory throws on a second call in one JVM, so a system property
        // marks the factory as installed; like the port, every class loader sees it.
        if (System.getProperty("sitewatch.stub.hosts") == null) {
            System.setProperty("sitewatch.stub.hosts", "set");
            // Returning null for any other protocol leaves the JDK's default handler in place.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("sitewatch.example") && !url.getHost().equals("monitor.example")) {
                        throw new UnknownHostException(url.getHost());
                    }
                    int port = Integer.parseInt(System.getProperty("sitewatch.stub.port"));
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        }
        return backend;
    }

    public static JSONObject data() throws Exception {
        // The file is parsed afresh on each call, so callers can change the result without
        // affecting other tests.
        return new JSONObject(Files.readString(DATA));
    }

    // Runs the main looper until the condition holds, while the app's background work goes on.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // If the condition already holds, this returns at once without idling the looper;
        // otherwise it fails with an AssertionError after about ten seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
