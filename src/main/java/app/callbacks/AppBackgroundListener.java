/*
 * Bridges app background-state changes to a remote connection held as analytics: moving to the
 * background interrupts it and returning to the foreground resumes it, both calls passing the same
 * reason string to the concrete implementation.
 */
package app.callbacks;

import connection.RemoteConnection;
import connection.RemoteConnectionImpl;

public class AppBackgroundListener implements com.google.firebase.FirebaseApp.BackgroundStateChangeListener {
    public final RemoteConnection analytics;

    public AppBackgroundListener(PlatformContext platform, RemoteConnection analytics) {
        this.analytics = analytics;
    }

    @Override
    public void onBackgroundStateChanged(boolean inBackground) {
        String reason = "app_in_background";
        if (inBackground) {
            ((RemoteConnectionImpl) this.analytics).interrupt(reason);
        } else {
            ((RemoteConnectionImpl) this.analytics).resume(reason);
        }
    }
}
