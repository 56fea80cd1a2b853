// Replacement for the old CameraX API (androidx.camera.core, 1.0.0-alpha), written for this project
// from its caller; a stand-in, not the library. There is no camera here: see CameraX.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.util.Size;

public class Preview extends UseCase {
    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    /** Called when the camera hands over a new preview surface. */
    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    /** The open camera hands over a blank 640×480 surface; no frames are drawn on it. */
    @Override
    void onCameraOpened() {
        if (listener == null) {
            return;
        }
        final SurfaceTexture texture = new SurfaceTexture(0);
        listener.onUpdated(new PreviewOutput() {
            @Override
            public SurfaceTexture getSurfaceTexture() {
                return texture;
            }

            @Override
            public Size getTextureSize() {
                return new Size(640, 480);
            }
        });
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public abstract static class PreviewOutput {
        public abstract SurfaceTexture getSurfaceTexture();

        public abstract Size getTextureSize();
    }
}
