/*
 * Holds openId and unionId from an openId call; only unionId has a getter, and openId appears only
 * in toString.
 */
package com.gardebex.bfc.account.auth.client.response;

/**
 * openId 请求后的响应实体
 */
public class OpenIdResponse {
    private String openId;
    private String unionId;

    public String getUnionId() {
        return unionId;
    }

    @Override
    public String toString() {
        return "OpenIdResponse{" +
                "openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
