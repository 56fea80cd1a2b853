// Replacement for the UMeng share SDK (com.umeng.socialize), written for this project from its
// callers; a stand-in, not the library. No share or sign-in app is on this machine, as on a phone
// without them: nothing is installed, shares and sign-ins end in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Whether the platform's app is installed: none is here. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /** Signs in with the platform's app and hands over the user's profile; with no app, onError. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        notInstalled(platform, ACTION_GET_PROFILE, listener);
    }

    /** Drops the platform's sign-in; with no app there is none to drop, so onError. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            notInstalled(platform, ACTION_DELETE, listener);
        }
    }

    /** Passes the result of the platform's app back to the SDK; no app answers here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private static void notInstalled(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onError(platform, action, new IllegalStateException(platform + " is not installed"));
        });
    }
}
