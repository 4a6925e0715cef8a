/*
 * Picture callback that processes the captured frame the same way as PhotoCaptureCallback, into a
 * 200 by 300 grayscale bitmap with EXIF rotation applied, and then submits the entry. It carries
 * the vehicle number, the point id and a view whose tag text is passed to parkVehicle between
 * them, so the entry goes out only once the photo is ready.
 */
package app.ui;

public final class PhotoLoadCallback implements com.google.android.gms.vision.CameraSource.PictureCallback
{
	public final com.selriria.parking.VehicleEntryFragment activity;
	public final java.lang.String vehicleNumber;
	public final android.view.View imageView;
	public final java.lang.String pointId;

	@Override
	public final void onPictureTaken(byte[] data) {
		activity.cameraSource.stop();
		activity.backImage.setVisibility(android.view.View.VISIBLE);
		activity.photo = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
		activity.photo = android.graphics.Bitmap.createScaledBitmap(activity.photo, 200, 300, true);
		try {
			// The EXIF orientation comes from the raw bytes, because the decoded bitmap carries no
			// metadata; only 90, 180 and 270 degrees cause a rotation.
			int result = new androidx.exifinterface.media.ExifInterface(new java.io.ByteArrayInputStream(data)).getRotationDegrees();
			switch (result) {
				case 90: {
					activity.photo = com.selriria.parking.AppUtils.rotateBitmap(activity.photo, 90);
				} break;
				case 180: {
					activity.photo = com.selriria.parking.AppUtils.rotateBitmap(activity.photo, 180);
				} break;
				case 270: {
					activity.photo = com.selriria.parking.AppUtils.rotateBitmap(activity.photo, 270);
				} break;
			}
		} catch (java.lang.Exception e) {
			// the photo stays unrotated when its orientation can't be read
		}

		activity.photo = PrinterCommands.toGrayscale(activity.photo);
		// The tag must be non-null, since toString is called on it. parkVehicle runs only after
		// activity.photo holds the processed image.
		activity.parkVehicle(vehicleNumber, imageView.getTag().toString(), pointId);
	}

	public PhotoLoadCallback(com.selriria.parking.VehicleEntryFragment fragment, String vehicleNumber, android.view.View imageView, String pointId) {
		this.activity=fragment;
		this.vehicleNumber=vehicleNumber;
		this.imageView=imageView;
		this.pointId=pointId;
	}
}
