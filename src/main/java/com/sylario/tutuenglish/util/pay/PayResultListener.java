/*
 * Callback for the three payment outcomes that PayListenerUtils broadcasts.
 */
package com.sylario.tutuenglish.util.pay;

public interface PayResultListener {
    /**
     * 支付成功
     */
    void onPaySuccess();

    /**
     * 支付取消
     */
    void onPayCancel();

    /**
     * 支付失败
     */
    void onPayFailed();
}
