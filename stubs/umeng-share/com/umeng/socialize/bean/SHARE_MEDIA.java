// Replacement for the UMeng share SDK (com.umeng.socialize), written for this project from its
// callers; a stand-in, not the library. No share or sign-in app is on this machine, as on a phone
// without them: nothing is installed, shares and sign-ins end in onError.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
