/*
 * Holds the six values of a WeChat pay order as strings, under the field names the server sends.
 * They can only be read, since the class has getters and no setters, and nothing here checks or
 * changes them.
 */
package com.sylario.tutuenglish.data.pay;

import androidx.annotation.Keep;

/** WeChat pay order, as the server prepares it for the WeChat SDK's PayReq. */
@Keep
public class WXOrderInfo {
    private String appid;
    private String partnerid;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
