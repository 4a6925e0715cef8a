package com.google.android.gms.vision.barcode;

// Stand-in for play-services-vision's BarcodeDetector: the real one runs only inside Google Play
// services on a device, so under Robolectric it reports not operational and the app would never
// build its camera. This one is always operational. Only the members the app calls.

import android.content.Context;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
