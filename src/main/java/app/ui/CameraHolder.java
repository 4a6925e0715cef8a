/*
 * Barcode detection processor that ignores every detection and the release call; in the shown
 * code, its only job is to carry the entry fragment that PhotoCaptureCallback reads.
 */
package app.ui;

public class CameraHolder implements com.google.android.gms.vision.Detector.Processor<com.google.android.gms.vision.barcode.Barcode>
{
	public final com.selriria.parking.VehicleEntryFragment activity;

	@Override
	public void release() {
	}

	@Override
	public void receiveDetections(com.google.android.gms.vision.Detector.Detections<com.google.android.gms.vision.barcode.Barcode> detections) {
	}

	public CameraHolder(final com.selriria.parking.VehicleEntryFragment fragment) {
		activity=fragment;
	}
}
