/*
 * Holds the result of an authorization call: the code, exposed by getCode, and expiresIn, which
 * only toString shows.
 */
package com.gardebex.bfc.account.auth.client.response;

/**
 * authorize 请求后的响应实体
 */
public class AuthorizeResponse {
    private String expiresIn;
    private String code;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthorizeResponse{" +
                "code='" + code + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                '}';
    }
}
