// Replacement for the old CameraX API (androidx.camera.core, 1.0.0-alpha), written for this project
// from its caller; a stand-in, not the library. There is no camera here: see CameraX.
package androidx.camera.core;

public final class PreviewConfig {
    private final CameraX.LensFacing lensFacing;

    private PreviewConfig(CameraX.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.FRONT;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(lensFacing);
        }
    }
}
