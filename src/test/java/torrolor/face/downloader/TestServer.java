/*
 * Starts one ReplacementServer on a free port the first time any test asks, and publishes its
 * address in the api.base system property. Later callers reuse that server, and tests can stop it
 * and restart it on the same port. idleUntil pumps the Robolectric main looper while background
 * work runs. Every method that touches the server is synchronized on the class.
 */
package torrolor.face.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import server.ReplacementServer;

/** Starts the replacement server once for the test run and points the app's setting at it. */
public final class TestServer {

    private static ReplacementServer server;

    private TestServer() {
    }

    /**
     * Port 0 lets the server pick any free port. The property is set only on the first start, and
     * later calls just return the cached server's address.
     */
    public static synchronized String baseUrl() {
        if (server == null) {
            try {
                server = ReplacementServer.start(0);
            } catch (java.io.IOException e) {
                // The checked IOException becomes unchecked, so tests can call this without a
                // throws clause.
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base", server.baseUrl());
        }
        return server.baseUrl();
    }

    /** Stops the server; a later restart() brings it back on the same port. */
    public static synchronized void stop() {
        server.stop();
    }

    public static synchronized void restart() throws java.io.IOException {
        // Reuses the last server's port, so URLs the tests already hold still reach it. baseUrl()
        // must have run first.
        server = ReplacementServer.start(server.port());
    }

    /** Runs the main looper until the condition holds or twenty seconds pass. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each round, with a 20 ms pause between idles. An
        // interrupt ends the wait with false.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last idle delivers main-thread callbacks posted just before the exit, and the result
        // reflects the state after that idle.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
