/*
 * Starts payments through the WeChat and Alipay SDKs. A WeChat request is built from the order
 * info and handed to WeChat, and no result is handled here. The Alipay call runs on a worker
 * thread and posts its result back to a Handler, which turns the status into a PayListenerUtils
 * broadcast.
 */
package com.sylario.tutuenglish.util.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.sylario.tutuenglish.Config;
import com.sylario.tutuenglish.data.pay.HuaWeiOrderInfo;
import com.sylario.tutuenglish.data.pay.OppoOrderInfo;
import com.sylario.tutuenglish.data.pay.VivoOrderInfo;
import com.sylario.tutuenglish.data.pay.WXOrderInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 支付方式
 */
public class PayUtils {
    //region 微信支付
    /**
     * 微信支付
     */
    public static void payWithWeChat(Context context, WXOrderInfo orderInfo) {
        sendWeChatRequest(context, orderInfo);
    }

    /**
     * WX支付
     */
    private static void sendWeChatRequest(Context context, WXOrderInfo info){
        PayReq req = new PayReq();
        req.appId				= info.getAppid();
        req.partnerId			= info.getPartnerid();
        req.prepayId			= info.getPrepay_id();
        req.nonceStr			= info.getNonce_str();
        req.timeStamp			= info.getTimestamp();
        req.sign				= info.getSign();
        // This fixed package value is the one WeChat's app-pay request uses; only the other fields
        // change per order.
        req.packageValue		= "Sign=WXPay";
        req.extData				= "app data";
        // The app id is read from the Kotlin companion object of Config.Pay.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Config.Pay.Companion.getAppId());
        api.sendReq(req);
    }
    //endregion

    //region 华为支付
    /**
     * 华为支付
     */
    public static void payWithHuawei(Context context, HuaWeiOrderInfo info, PayResultListener listener) {
    }
    //endregion

    //region oppo支付
    /**
     * oppo支付
     */
    public static void payWithOppo(Context context, OppoOrderInfo info, int amount, String remark, PayResultListener listener) {
    }
    //endregion

    //region vivo支付
    /**
     * vivo支付
     */
    public static void payWithVivo(Context context, VivoOrderInfo info, PayResultListener listener) {
    }
    //endregion

    //region 支付宝支付
    /**
     * 支付宝支付
     */
    public static void payWithAlipay(Context context, String orderInfo) {
        // 支付请求，获取支付结果
        startAlipayTask(context, orderInfo);
    }

    /**
     * 发起支付宝支付
     */
    private static void startAlipayTask(Context context, String orderInfo){
        // The Handler is created on the calling thread and binds to that thread's Looper, so this
        // must be called from a thread that has one, normally the main thread, and results are
        // delivered there.
        PayHandler handler = new PayHandler(context);
        Runnable payRunnable = () -> {
            // payV2 blocks until the user finishes in Alipay, which is why it runs on a new
            // thread; the context must be an Activity or this cast throws on that thread, and the
            // true flag asks the SDK to show its loading indicator.
            PayTask alipay = new PayTask((Activity)context);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = PayHandler.PAY_HANDLER_CODE;
            msg.obj = result;
            handler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /** 支付宝支付结果回调处理 */
    public static class PayHandler extends Handler {

        /**
         * Message tag marking an Alipay result; messages with any other what value are ignored.
         */
        public static final int PAY_HANDLER_CODE = 1001;

        /**
         * super() is called implicitly, which binds the handler to the Looper of the constructing
         * thread.
         */
        private PayHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PAY_HANDLER_CODE) {
                Map<String, String> payResult = (Map<String, String>)msg.obj;
                // Status "9000" maps to success and "6001" to cancel; any other value, including a
                // missing resultStatus, is reported as failure.
                if ("9000".equals(payResult.get("resultStatus"))) {
                    PayListenerUtils.getInstance().notifySuccess();
                } else if ("6001".equals(payResult.get("resultStatus"))) {
                    PayListenerUtils.getInstance().notifyCancelled();
                } else {
                    PayListenerUtils.getInstance().notifyFailed();
                }
            }
        }
    }
    //endregion
}
