// Replacement for AllenVersionChecker v2 (com.allenliu.versionchecklib.v2), written for this project
// from its callers; a stand-in, not the library.
package com.allenliu.versionchecklib.v2.callback;

/** Called when the user turns the update down. */
public interface OnCancelListener {
    void onCancel();
}
