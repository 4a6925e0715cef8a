/*
 * Checks that moving the app to the background adds an interrupt reason to the connection and that
 * returning to the foreground removes it again.
 */
package app;

import static org.junit.Assert.assertEquals;

import app.callbacks.AppBackgroundListener;
import app.callbacks.PlatformContext;
import connection.RemoteConnectionImpl;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBackgroundListenerTest {
    @Test
    public void interruptsInBackgroundAndResumesAfter() {
        RemoteConnectionImpl connection = new RemoteConnectionImpl();
        AppBackgroundListener listener = new AppBackgroundListener(new PlatformContext(), connection);
        connection.interrupt("offline");
        listener.onBackgroundStateChanged(true);
        // The background reason joins "offline", so two reasons are held.
        assertEquals(2, connection.interruptReasons.size());
        // Returning to the foreground removes only the listener's own reason and leaves "offline"
        // in place.
        listener.onBackgroundStateChanged(false);
        // still interrupted while another reason is held
        assertEquals(Collections.singleton("offline"), connection.interruptReasons);
    }
}
