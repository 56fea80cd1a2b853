// Replacement for the UMeng share SDK (com.umeng.socialize), written for this project from its
// callers; a stand-in, not the library. No share or sign-in app is on this machine, as on a phone
// without them: nothing is installed, shares and sign-ins end in onError.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
