// Replacement for AllenVersionChecker v2 (com.allenliu.versionchecklib.v2), written for this project
// from its callers; a stand-in, not the library.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/** Builds the dialog that offers the update; its commit button has the id versionchecklib_version_dialog_commit. */
public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
