/*
 * Configures and starts an APK update through AllenVersionChecker from a server VersionResp.
 * startUpdate turns the response into UIData, sets the download folder and file name, and picks
 * custom dialogs by the force-update value. A value of 1 gives a dismissable version dialog. A
 * value of 2 gives a non-cancelable one, plus a cancel listener that opens an exit confirmation.
 * From that confirmation the user either quits every activity or restarts startUpdate with the
 * same response.
 */
package com.sylario.tutuenglish.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.sylario.common_library.utils.ActivityManager;
import com.sylario.common_library.utils.DisplayUtils;
import com.sylario.tutuenglish.R;
import com.sylario.tutuenglish.data.mine.VersionResp;
import com.sylario.tutuenglish.widgets.update.BaseDialog;

import java.io.File;

public class VersionUpdateUtil {
    private static UIData buildUIData(VersionResp versionResp) {
        UIData uiData = UIData.create();
        uiData.setTitle(versionResp.getVersionName());
        uiData.setDownloadUrl(versionResp.getApkUrl());

        // Splits the description on "#" and puts a blank line after each piece, so "Fix bugs#New
        // lessons" becomes "Fix bugs\n\nNew lessons\n\n"; the dialogs trim the trailing breaks.
        // The description must be non-null, and split drops trailing empty pieces, so a final "#"
        // adds nothing.
        String[] updateDescribe = versionResp.getUpdateDescribe().split("#");
        StringBuilder content = new StringBuilder();

        for (int i = 0; i < updateDescribe.length; i++) {
            content.append(updateDescribe[i]).append("\n\n");
        }
        uiData.setContent(content.toString());
        return uiData;
    }

    private static CustomDownloadingDialogListener createDownloadingDialogListener() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                BaseDialog customDownloadingDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_dialog_update_progress);
                customDownloadingDialog.setCancelable(false);

                // The size is applied from the show listener, once the dialog's window is showing:
                // a fixed width of 320 dp, with the height wrapping the content.
                customDownloadingDialog.setOnShowListener(dialog -> {
                    WindowManager.LayoutParams attributes = customDownloadingDialog.getWindow().getAttributes();
                    attributes.width = DisplayUtils.dpToPx(context, 320.0F);
                    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    customDownloadingDialog.getWindow().setAttributes(attributes);
                });
                return customDownloadingDialog;
            }

            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                ProgressBar pb = dialog.findViewById(R.id.pb);
                pb.setProgress(progress);

                TextView tvProgress = dialog.findViewById(com.sdd.tutu.R.id.tv_progress);
                tvProgress.setText(String.format("%d/100", progress));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        };
    }

    private static CustomDownloadFailedListener createDownloadFailedListener() {
        return (context, versionBundle) -> {
            // Reuses the retry layout for a failed download; it is non-cancelable so back presses
            // and outside taps don't close it, with the same 320 dp sizing applied on show.
            BaseDialog customDownloadFailedDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_dialog_retry);
            customDownloadFailedDialog.setCancelable(false);

            customDownloadFailedDialog.setOnShowListener(dialog -> {
                WindowManager.LayoutParams attributes = customDownloadFailedDialog.getWindow().getAttributes();
                attributes.width = DisplayUtils.dpToPx(context, 320.0F);
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                customDownloadFailedDialog.getWindow().setAttributes(attributes);
            });

            return customDownloadFailedDialog;
        };
    }

    private static CustomVersionDialogListener createForcedVersionDialogListener() {
        return (context, versionBundle) -> {
            // Forced version dialog: non-cancelable, and unlike the optional one it leaves the
            // layout's cancel button as the layout defines it.
            Dialog customVersionDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_dialog_version_update);
            TextView tvUpdateDescribe = customVersionDialog.findViewById(R.id.tv_update_describe);
            tvUpdateDescribe.setText(versionBundle.getContent().trim());
            customVersionDialog.setCancelable(false);
            return customVersionDialog;
        };
    }

    private static CustomVersionDialogListener createOptionalVersionDialogListener() {
        return (context, versionBundle) -> {
            BaseDialog customVersionDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_dialog_version_update);
            TextView tvUpdateDescribe = customVersionDialog.findViewById(R.id.tv_update_describe);
            tvUpdateDescribe.setText(versionBundle.getContent().trim());

            // Only the optional dialog reveals this button, and tapping it just dismisses the
            // dialog.
            ImageButton ibCancel = customVersionDialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
            ibCancel.setVisibility(View.VISIBLE);

            ibCancel.setOnClickListener(v -> customVersionDialog.dismiss());
            return customVersionDialog;
        };
    }

    private static void showExitConfirmDialog(Context context, VersionResp versionResp) {
        // The context must be an Activity, or the cast throws; for a finishing activity the method
        // returns without showing anything.
        Activity activity = (Activity) context;

        if (activity.isFinishing()) return;

        // Inflates the retry layout again and relabels its buttons as exit and continue.
        View dialogView = View.inflate(context, R.layout.layout_dialog_retry, null);
        TextView tvMessage = dialogView.findViewById(R.id.message);
        tvMessage.setText("取消升级将退出应用");

        TextView tvCancel = dialogView.findViewById(R.id.versionchecklib_failed_dialog_cancel);
        TextView tvRetry = dialogView.findViewById(R.id.versionchecklib_failed_dialog_retry);
        tvRetry.setText("继续升级");

        tvCancel.setText("退出应用");
        tvCancel.setOnClickListener(v -> ActivityManager.finishAll());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        // show() returns the dialog that the continue button must dismiss, so that button's
        // listener is attached afterwards.
        Dialog dialog = dialogBuilder.show();
        // Continuing closes this dialog and restarts the whole flow through startUpdate with the
        // same response.
        tvRetry.setOnClickListener(v -> {
            dialog.dismiss();
            startUpdate(context, versionResp);
        });
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DisplayUtils.dpToPx(context, 320.0F);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
    }

    public static void startUpdate(Context context, VersionResp versionResp) {
        int forceUpdate = versionResp.getForceUpdate();
        DownloadBuilder downloadBuilder = AllenVersionChecker.getInstance().downloadOnly(buildUIData(versionResp));
        // The APK goes into an "apk/" folder under the app cache directory, named "tutuenglish".
        downloadBuilder.setDownloadAPKPath(context.getCacheDir() + File.separator + "apk/");
        downloadBuilder.setApkName("tutuenglish");

        // Any value other than 1 or 2 sets no custom listeners, so the library's own dialogs are
        // used.
        switch (forceUpdate) {
            case 1: // 可选更新
                downloadBuilder.setCustomVersionDialogListener(createOptionalVersionDialogListener());
                downloadBuilder.setCustomDownloadingDialogListener(createDownloadingDialogListener());
                downloadBuilder.setCustomDownloadFailedListener(createDownloadFailedListener());
                break;
            case 2: // 强制更新
                downloadBuilder.setCustomVersionDialogListener(createForcedVersionDialogListener());
                downloadBuilder.setCustomDownloadingDialogListener(createDownloadingDialogListener());
                downloadBuilder.setCustomDownloadFailedListener(createDownloadFailedListener());
                // Only the forced path reacts to cancelling, by asking whether to quit the app.
                downloadBuilder.setOnCancelListener(() -> showExitConfirmDialog(context, versionResp));
                break;
        }
        downloadBuilder.setForceRedownload(true);
        downloadBuilder.executeMission(context);
    }
}
