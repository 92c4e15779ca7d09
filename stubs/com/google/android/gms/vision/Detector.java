/* Stand-in for Play services Vision (needs Google Play services on a device): barcodes are decoded with zxing. */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() { return true; }

    public void setProcessor(Processor<T> processor) { this.processor = processor; }

    /** Runs a frame through the detector and hands what it finds to the processor. */
    public void receiveFrame(Frame frame) {
        if (processor != null) processor.receiveDetections(new Detections<>(detect(frame)));
    }

    public void release() {
        if (processor != null) processor.release();
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) { this.items = items; }

        public SparseArray<T> getDetectedItems() { return items; }
    }
}
