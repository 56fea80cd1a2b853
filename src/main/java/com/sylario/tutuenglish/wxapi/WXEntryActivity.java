/*
 * Callback activity for WeChat OpenSDK responses. It logs each response type, and for mini-program
 * launch replies also logs the open id, extra message and error text. Every response is then
 * passed on to the base callback activity.
 */
package com.sylario.tutuenglish.wxapi;

import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "resp.getType()=" + baseResp.getType());
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;

            String msg = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProResp.openId, launchMiniProResp.extMsg, launchMiniProResp.errStr);
            Log.i("WXEntryActivity",msg);
        }
        super.onResp(baseResp);
    }
}
