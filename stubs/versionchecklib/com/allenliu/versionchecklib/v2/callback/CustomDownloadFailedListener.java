// Replacement for AllenVersionChecker v2 (com.allenliu.versionchecklib.v2), written for this project
// from its callers; a stand-in, not the library.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

/** Builds the dialog shown when the download fails; its buttons have the ids versionchecklib_failed_dialog_retry and versionchecklib_failed_dialog_cancel. */
public interface CustomDownloadFailedListener {
    Dialog getCustomDownloadFailed(Context context, UIData versionBundle);
}
