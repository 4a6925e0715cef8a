package com.selriria.parking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.ParkingServer;

/** Starts the server stand-in, switches the app offline, waits on the main looper and logs in. */
public final class TestSupport {
    private static ParkingServer server;

    /**
     * Starts the server stand-in once. The tests' hosts file (jdk.net.hosts.file) names for
     * localhost a loopback address of this build folder's own, so that builds side by side don't
     * share a port.
     */
    public static synchronized ParkingServer startServer() {
        if (server == null) {
            String file = System.getProperty("jdk.net.hosts.file");
            String address = "127.0.0." + (2 + Math.floorMod(file.hashCode(), 250));
            try {
                Files.write(Paths.get(file), (address + " localhost\n").getBytes());
                server = ParkingServer.start(18080);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Offline, the app's HTTP calls fail with UnknownHostException, as with no network. */
    public static void setOffline(boolean offline) {
        if (System.getProperty("test.handler") == null) {
            System.setProperty("test.handler", "set");
            try {
                URL probe = new URL("http://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        if (System.getProperty("test.offline") != null) throw new UnknownHostException(url.getHost());
                        return new URL(probe, url.toExternalForm()).openConnection();
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (offline) System.setProperty("test.offline", "true");
        else System.clearProperty("test.offline");
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in through LoginActivity's fields and button; returns the Intent it started. */
    public static Intent login(String user, String pass) {
        startServer();
        setOffline(false);
        ParkingDatabase.instance = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextUser)).setText(user);
        ((EditText) activity.findViewById(R.id.editTextPass)).setText(pass);
        ((EditText) activity.findViewById(R.id.editTextCode)).setText("SELR01");
        activity.submitButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
