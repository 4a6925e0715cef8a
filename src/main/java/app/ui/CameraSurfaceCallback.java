/*
 * Ties the entry fragment's camera source to the preview surface's lifecycle. When the surface is
 * created, it stops the source, records the holder on the fragment and starts the preview on it.
 * When the surface is destroyed, it stops the source. Size changes are ignored.
 */
package app.ui;

public class CameraSurfaceCallback implements android.view.SurfaceHolder.Callback
{
	public final com.selriria.parking.VehicleEntryFragment activity;

	public CameraSurfaceCallback(final com.selriria.parking.VehicleEntryFragment fragment) {
		activity=fragment;
	}

    @Override
    public void surfaceCreated(final android.view.SurfaceHolder holder) {
        try {
			// Stopping first means start always runs on a stopped source with the new holder.
			activity.cameraSource.stop();
			activity.surfaceHolder=holder;
            // Without camera permission it returns after storing the holder and leaves the source
            // stopped; nothing here requests the permission.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity.context, android.Manifest.permission.CAMERA) != android.content.pm.PackageManager.PERMISSION_GRANTED) { return; }
            activity.cameraSource.start(holder);
        } catch (java.io.IOException e) {
			e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(android.view.SurfaceHolder holder) {
		activity.cameraSource.stop();
    }
}
