/*
 * User-info request: its Builder requires an access token and a requestUri on top of the shared
 * credentials, and addParams writes both into the JSON body.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;

import com.gardebex.bfc.account.auth.client.Utils;

import java.util.Map;

/**
 * 从服务器获取用户信息请求
 * <pre>{@code new UserInfoRequest.Builder()
 *         .setClientId(clientId)
 *         .setAccessToken(accessToken)
 *         .setRequestUri(requestUri)
 *         .setClientKey(clientKey)
 *         .setClientKeyArgument(clientKeyArgument)
 *         .build(context)}</pre>
 */
public final class UserInfoRequest extends AbstractRequest {
    private String accessToken;
    private String requestUri;

    public static class Builder extends AbstractRequest.Builder<Builder> {
        private String accessToken;
        private String requestUri;

        /**
         * Checks run in order: shared credentials, context, accessToken, then requestUri; the
         * constructor takes the application context, not the caller's.
         */
        public UserInfoRequest build(Context context) {
            validateRequired();
            Utils.requireNonNull(context, "context == null");
            Utils.requireNonEmpty(accessToken, "accessToken");
            Utils.requireNonEmpty(requestUri, "requestUri");
            return new UserInfoRequest(context.getApplicationContext(), this);
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setRequestUri(String requestUri) {
            this.requestUri = requestUri;
            return this;
        }
    }

    @Override
    Map<String, String> addParams(Context context, Map<String, String> params) {
        // Uses the same accessToken key as OpenIdRequest; requestUri is sent as given, without
        // parsing.
        params.put("accessToken", accessToken);
        params.put("requestUri", requestUri);
        return params;
    }

    /**
     * Copies both values out of the builder, so setters called after build do not change this
     * request.
     */
    private UserInfoRequest(Context context, Builder builder) {
        super(context, builder);
        this.accessToken = builder.accessToken;
        this.requestUri = builder.requestUri;
    }

    @Override
    public int getRequestType() {
        return 5;
    }
}
