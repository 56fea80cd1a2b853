/*
 * Authorization request: its Builder adds scope and state to the shared credentials and checks
 * them in build, and the request writes scope, state, display and responseType into the JSON body
 * built by AbstractRequest.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;

import com.gardebex.bfc.account.auth.client.Utils;

import java.util.Map;

/**
 * 获取 AuthCode 请求
 * <pre>{@code new AuthorizeRequest.Builder()
 *         .setClientId(clientId)
 *         .setScope(scope)
 *         .setState(state)
 *         .setClientKey(clientKey)
 *         .setClientKeyArgument(clientKeyArgument)
 *         .build(context)}</pre>
 */
public final class AuthorizeRequest extends AbstractRequest {
    private String scope;
    private String state;
    private String display;
    private String responseType;

    public static class Builder extends AbstractRequest.Builder<Builder> {
        /**
         * Neither default has a setter here, so display is always mobile and responseType is
         * always code.
         */
        private String display = "mobile";
        private String responseType = "code";
        private String scope;
        private String state;

        public AuthorizeRequest build(Context context) {
            // Checks run in order: shared credentials, context, then responseType, scope and
            // state; the request receives the application context.
            validateRequired();
            Utils.requireNonNull(context, "context == null");
            Utils.requireNonEmpty(responseType, "responseType");
            Utils.requireNonEmpty(scope, "scope");
            Utils.requireNonEmpty(state, "state");
            return new AuthorizeRequest(context.getApplicationContext(), this);
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }
    }

    @Override
    Map<String, String> addParams(Context context, Map<String, String> params) {
        // Returns the same map it was given, now holding the four authorization fields.
        params.put("scope", scope);
        params.put("state", state);
        params.put("display", display);
        params.put("responseType", responseType);
        return params;
    }

    private AuthorizeRequest(Context context, Builder builder) {
        super(context, builder);
        this.scope = builder.scope;
        this.state = builder.state;
        this.display = builder.display;
        this.responseType = builder.responseType;
    }

    @Override
    public int getRequestType() {
        // Request type 1 for this kind; the other request classes here return 2, 4 and 5.
        return 1;
    }
}
