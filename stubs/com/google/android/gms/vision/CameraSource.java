/* Plain stand-in for the camera device behind Play services Vision: it opens no camera and delivers no frames. */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) { this.detector = detector; }

    public CameraSource start(SurfaceHolder holder) throws IOException { return this; }

    public void stop() {}

    public void release() { detector.release(); }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) { this.detector = detector; }

        public Builder setRequestedPreviewSize(int width, int height) { return this; }

        public Builder setAutoFocusEnabled(boolean enabled) { return this; }

        public CameraSource build() { return new CameraSource(detector); }
    }
}
