// Replacement for the old CameraX API (androidx.camera.core, 1.0.0-alpha), written for this project
// from its caller; a stand-in, not the library. There is no camera here: see CameraX.
package androidx.camera.core;

/** Something bound to the camera (here only Preview). */
public abstract class UseCase {
    /** The camera of a started owner is open. */
    void onCameraOpened() {
    }
}
