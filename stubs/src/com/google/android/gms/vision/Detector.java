package com.google.android.gms.vision;

// Stand-in for play-services-vision's Detector: the real detector runs only inside Google Play
// services on a device (under Robolectric it reports not operational). Only the members the app calls.

public abstract class Detector<T> {
    private Processor<T> processor;

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
    }

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }
}
