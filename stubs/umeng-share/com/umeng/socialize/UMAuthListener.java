// Replacement for the UMeng share SDK (com.umeng.socialize), written for this project from its
// callers; a stand-in, not the library. No share or sign-in app is on this machine, as on a phone
// without them: nothing is installed, shares and sign-ins end in onError.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** action: 0 authorise, 1 delete the authorisation, 2 get the user's profile. */
public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
