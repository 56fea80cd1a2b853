// Replacement for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal), written for this
// project; a stand-in, not the library. An Activity implementing it gives its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** True: adapt on the screen width; false: on the height. */
    boolean isBaseOnWidth();

    /** The design width (or height) in dp. */
    float getSizeInDp();
}
