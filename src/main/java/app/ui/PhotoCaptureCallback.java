/*
 * Camera callback for capturing a vehicle photo. On the shutter it plays a beep. The picture bytes
 * become a small, upright, grayscale bitmap stored on the entry fragment. It reaches the fragment
 * through the CameraHolder, and it stops the camera and shows the back image as soon as the
 * picture arrives.
 */
package app.ui;

public final class PhotoCaptureCallback implements com.google.android.gms.vision.CameraSource.ShutterCallback, com.google.android.gms.vision.CameraSource.PictureCallback
{
	public final CameraHolder holder;

	@Override
	public void onPictureTaken(byte[] data) {
        com.selriria.parking.VehicleEntryFragment activity=holder.activity;
		activity.cameraSource.stop();
		activity.backImage.setVisibility(android.view.View.VISIBLE);
		activity.photo = android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
		// The image is scaled to exactly 200 by 300 pixels whatever its source aspect ratio;
		// rotation is applied afterwards.
		activity.photo = android.graphics.Bitmap.createScaledBitmap(activity.photo, 200, 300, true);
		try {
			// Orientation is read from the EXIF data in the original bytes, since a decoded Bitmap
			// carries none; values other than 90, 180 and 270 leave the image as it is.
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

		// Grayscale conversion runs last, on the scaled and rotated bitmap.
		activity.photo = PrinterCommands.toGrayscale(activity.photo);
	}

	@Override
	public void onShutter() {
		// A new MediaPlayer is created on every shutter event and released when the beep ends.
		android.media.MediaPlayer mp = android.media.MediaPlayer.create(holder.activity.getContext(), com.selriria.parking.R.raw.beep);
        mp.setOnCompletionListener(android.media.MediaPlayer::release);
        mp.start();
	}

	/**
	 * The type argument is not stored.
	 */
	public PhotoCaptureCallback(CameraHolder holder, int type) {
		this.holder=holder;
	}
}
