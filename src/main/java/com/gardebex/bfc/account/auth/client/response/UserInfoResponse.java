/*
 * Holds a nickname and an avatar string that can only be read, since the class has getters and no
 * setters.
 */
package com.gardebex.bfc.account.auth.client.response;

/**
 * 用户信息请求后的响应实体
 */
public class UserInfoResponse {
    private String nickName;
    private String avatar;

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }
}
