// Replacement for the UMeng share SDK (com.umeng.socialize), written for this project from its
// callers; a stand-in, not the library. No share or sign-in app is on this machine, as on a phone
// without them: nothing is installed, shares and sign-ins end in onError.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The screen WeChat answers to; its answers end here and the screen closes. */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
