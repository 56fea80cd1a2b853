// Replacement for the old CameraX API (androidx.camera.core, 1.0.0-alpha), written for this project
// from its caller; a stand-in, not the library. There is no camera here: binding succeeds and no
// preview frames ever arrive.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    public enum LensFacing {
        FRONT
    }

    private CameraX() {
    }

    /** Binds the use cases to the owner's lifecycle; with no camera, none of them gets frames. */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
    }
}
