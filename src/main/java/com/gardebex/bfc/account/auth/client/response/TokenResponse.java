/*
 * Holds the access token returned by a token call.
 */
package com.gardebex.bfc.account.auth.client.response;

/**
 * token 请求后的响应实体
 */
public class TokenResponse {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
