// Replacement for AndroidAutoSize's CancelAdapt (me.jessyan.autosize.internal), written for this
// project; a stand-in, not the library. An Activity implementing it keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
