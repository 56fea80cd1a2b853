// Replacement for AllenVersionChecker v2 (com.allenliu.versionchecklib.v2), written for this project
// from its callers; a stand-in, not the library. Shows the update dialog, downloads the apk with
// OkHttp (progress to the downloading dialog, failure to the failed dialog), then asks the system to
// install it.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadFailedListener;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.OnCancelListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private final UIData uiData;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String downloadAPKPath;
    private String apkName = "app";
    private boolean forceRedownload;
    private CustomVersionDialogListener versionDialogListener;
    private CustomDownloadingDialogListener downloadingDialogListener;
    private CustomDownloadFailedListener downloadFailedListener;
    private OnCancelListener onCancelListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    public DownloadBuilder setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    /** True: download again even when the apk file is already there. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.versionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.downloadingDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadFailedListener(CustomDownloadFailedListener listener) {
        this.downloadFailedListener = listener;
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /** Shows the update dialog; its commit button starts the download, leaving it otherwise cancels. */
    public void executeMission(final Context context) {
        final boolean[] committed = {false};
        final Dialog dialog;
        if (versionDialogListener != null) {
            dialog = versionDialogListener.getCustomVersionDialog(context, uiData);
            onClick(dialog, "versionchecklib_version_dialog_commit", v -> {
                committed[0] = true;
                dialog.dismiss();
                download(context);
            });
        } else {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(uiData.getTitle())
                    .setMessage(uiData.getContent())
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        committed[0] = true;
                        download(context);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        dialog.setOnDismissListener(d -> {
            if (!committed[0]) {
                cancel();
            }
        });
        dialog.show();
    }

    private void download(final Context context) {
        final File apk = new File(downloadAPKPath != null ? downloadAPKPath : context.getCacheDir().getPath(), apkName + ".apk");
        if (apk.exists() && !forceRedownload) {
            install(context, apk);
            return;
        }
        // Without a custom downloading listener this stub shows no progress at all, neither a
        // dialog nor a notification, unlike the library, which by default shows its own
        // downloading dialog and a download notification.
        final Dialog downloading = downloadingDialogListener == null ? null
                : downloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData);
        Request request = new Request.Builder().url(uiData.getDownloadUrl()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> failed(context, downloading));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    apk.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                main.post(() -> progress(downloading, progress));
                            }
                        }
                    }
                    main.post(() -> {
                        progress(downloading, 100);
                        if (downloading != null) {
                            downloading.dismiss();
                        }
                        install(context, apk);
                    });
                } catch (IOException e) {
                    apk.delete();
                    main.post(() -> failed(context, downloading));
                }
            }
        });
    }

    private void progress(Dialog downloading, int progress) {
        if (downloading != null) {
            downloadingDialogListener.updateUI(downloading, progress, uiData);
        }
    }

    private void failed(final Context context, Dialog downloading) {
        if (downloading != null) {
            downloading.dismiss();
        }
        // Without a failed-dialog listener this stub goes straight to the cancel listener and
        // offers no retry, unlike the library, which by default shows its own download-failed
        // dialog.
        if (downloadFailedListener == null) {
            cancel();
            return;
        }
        final Dialog dialog = downloadFailedListener.getCustomDownloadFailed(context, uiData);
        onClick(dialog, "versionchecklib_failed_dialog_retry", v -> {
            dialog.dismiss();
            download(context);
        });
        onClick(dialog, "versionchecklib_failed_dialog_cancel", v -> {
            dialog.dismiss();
            cancel();
        });
        dialog.show();
    }

    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installer on this device: the apk stays in the download folder.
        }
    }

    private void cancel() {
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    /** The buttons are found by their id names, which the app's dialog layouts declare. */
    private static void onClick(Dialog dialog, String idName, View.OnClickListener listener) {
        Context context = dialog.getContext();
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        View view = id == 0 ? null : dialog.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
