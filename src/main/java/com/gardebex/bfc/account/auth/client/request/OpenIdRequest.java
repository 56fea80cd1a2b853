/*
 * Request that sends an access token: its Builder requires accessToken besides the shared
 * credentials, and addParams writes it under the accessToken key of the JSON body.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;

import com.gardebex.bfc.account.auth.client.Utils;

import java.util.Map;

/**
 * unionId 的获取请求
 * <pre>{@code new OpenIdRequest.Builder()
 *         .setClientId(clientId)
 *         .setAccessToken(accessToken)
 *         .setClientKey(clientKey)
 *         .setClientKeyArgument(clientKeyArgument)
 *         .build(context)}</pre>
 */
public final class OpenIdRequest extends AbstractRequest {
    private String accessToken;

    public static class Builder extends AbstractRequest.Builder<Builder> {
        private String accessToken;

        public OpenIdRequest build(Context context) {
            validateRequired();
            Utils.requireNonNull(context, "context == null");
            // The token is checked after the shared credentials and the context.
            Utils.requireNonEmpty(accessToken, "accessToken");
            return new OpenIdRequest(context.getApplicationContext(), this);
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }
    }

    @Override
    Map<String, String> addParams(Context context, Map<String, String> params) {
        // Mutates and returns the caller's copy, which AbstractRequest then fills with the shared
        // keys.
        params.put("accessToken", accessToken);
        return params;
    }

    private OpenIdRequest(Context context, Builder builder) {
        super(context, builder);
        this.accessToken = builder.accessToken;
    }

    @Override
    public int getRequestType() {
        // Type 4; UserInfoRequest also sends accessToken but reports type 5.
        return 4;
    }
}
