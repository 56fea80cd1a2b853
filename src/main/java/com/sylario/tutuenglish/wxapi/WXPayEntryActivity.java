/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the incoming intent to an IWXAPI
 * created with the configured app id, which calls onResp. Pay responses are mapped to success,
 * failure or cancel on the shared PayListenerUtils instance, and then the activity finishes.
 */
package com.sylario.tutuenglish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sylario.tutuenglish.Config;
import com.sylario.tutuenglish.util.pay.PayListenerUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.Pay.Companion.getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused for
        // a later result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXPayEntryActivity", resp.errCode + "错误代码");

        // Responses of any other type leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Error codes other than these three notify no listener, but the activity still
            // finishes.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: // 0 表示成功
                    PayListenerUtils.getInstance().notifySuccess();
                    break;
                case BaseResp.ErrCode.ERR_COMM: // -1 错误
                    PayListenerUtils.getInstance().notifyFailed();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL: // -2 用户取消
                    PayListenerUtils.getInstance().notifyCancelled();
                    break;
            }
            finish();
        }
    }
}
