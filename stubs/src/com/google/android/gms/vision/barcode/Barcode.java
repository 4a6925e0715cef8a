package com.google.android.gms.vision.barcode;

// Stand-in for play-services-vision's Barcode (the real detector runs only inside Google Play
// services on a device). The app names it only as the detector's result type.

public class Barcode {
}
