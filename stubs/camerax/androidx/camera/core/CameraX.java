// Replacement for the old CameraX API (androidx.camera.core, 1.0.0-alpha), written for this project
// from its caller; a stand-in, not the library. There is no camera here: once the owner is started,
// each bound preview gets one blank preview surface, as a camera hands over its surface, and no frames.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class CameraX {
    public enum LensFacing {
        FRONT
    }

    private CameraX() {
    }

    /** Binds the use cases to the owner's lifecycle: each time the owner starts, the "camera" opens 100 ms later, on the main thread. */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, final UseCase... useCases) {
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    for (UseCase useCase : useCases) {
                        useCase.onCameraOpened();
                    }
                }, 100);
            }
        });
    }
}
