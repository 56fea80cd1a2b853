/*
 * Request that exchanges a code: its Builder requires code besides the shared credentials, and the
 * body carries code together with grantType.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;

import com.gardebex.bfc.account.auth.client.Utils;

import java.util.Map;

/**
 * Token 请求
 * <pre>{@code new TokenRequest.Builder()
 *         .setClientId(clientId)
 *         .setCode(code)
 *         .setClientKey(clientKey)
 *         .setClientKeyArgument(clientKeyArgument)
 *         .build(context)}</pre>
 */
public final class TokenRequest extends AbstractRequest {
    private String code;
    private String grantType;

    public static class Builder extends AbstractRequest.Builder<Builder> {
        private String code;
        /**
         * No setter changes this default, so every body sends grantType authorization_code.
         */
        private String grantType = "authorization_code";

        /**
         * Checks shared credentials, context, grantType and code in that order, then builds with
         * the application context.
         */
        public TokenRequest build(Context context) {
            validateRequired();
            Utils.requireNonNull(context, "context == null");
            Utils.requireNonEmpty(grantType, "grantType");
            Utils.requireNonEmpty(code, "code");
            return new TokenRequest(context.getApplicationContext(), this);
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }
    }

    @Override
    Map<String, String> addParams(Context context, Map<String, String> params) {
        // Both keys differ from the shared ones, so AbstractRequest does not overwrite them.
        params.put("grantType", grantType);
        params.put("code", code);
        return params;
    }

    private TokenRequest(Context context, Builder builder) {
        super(context, builder);
        this.grantType = builder.grantType;
        this.code = builder.code;
    }

    @Override
    public int getRequestType() {
        // Request type 2 identifies this class through IRequest.
        return 2;
    }
}
