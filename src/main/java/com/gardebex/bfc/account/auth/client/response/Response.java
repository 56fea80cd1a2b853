/*
 * Generic envelope that wraps a result payload of type T.
 */
package com.gardebex.bfc.account.auth.client.response;

import android.text.TextUtils;

public class Response<T> {
    private String stateCode;
    private String stateInfo;
    private T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        // Success means stateCode is exactly "0"; TextUtils.equals treats a null code as unequal,
        // so a null code yields false.
        return TextUtils.equals(stateCode, "0");
    }

    @Override
    public String toString() {
        return "Response{" +
                "stateCode='" + stateCode + '\'' +
                ", stateInfo='" + stateInfo + '\'' +
                ", data=" + data +
                '}';
    }
}
