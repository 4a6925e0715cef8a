package app.callbacks;

import connection.RemoteConnection;
import connection.RemoteConnectionImpl;

public class AppBackgroundListener implements com.google.firebase.a_2.b_2 {
    public final RemoteConnection analytics;

    public AppBackgroundListener(PlatformContext firebaseVisionBarcode, RemoteConnection analytics) {
        this.analytics = analytics;
    }

    @Override
    public void a(boolean inBackground) {
        String reason = "app_in_background";
        if (inBackground) {
            ((RemoteConnectionImpl) this.analytics).interrupt(reason);
        } else {
            ((RemoteConnectionImpl) this.analytics).resume(reason);
        }
    }
}
