package com.google.android.gms.vision;

// Stand-in for play-services-vision's CameraSource: the real one feeds a barcode detector that runs
// only inside Google Play services on a device, so under Robolectric the app would never build its
// camera. Only the members the app calls; takePicture hands over a plain JPEG of the preview size.

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private int width = 1024, height = 768;
    private boolean started;

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        started = true;
        return this;
    }

    public void stop() {
        started = false;
    }

    /** Like the real one, does nothing unless started; the callbacks come on the main thread. */
    public void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        if (!started) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) shutter.onShutter();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                if (picture != null) picture.onPictureTaken(out.toByteArray());
            }
        });
    }

    public static class Builder {
        private final CameraSource source = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            if (context == null) throw new IllegalArgumentException("No context supplied.");
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.width = width;
            source.height = height;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
