/*
 * Base for the auth client's request objects. A self-typed Builder collects the client
 * credentials, and each subclass's build runs validateRequired before handing the builder to this
 * constructor. buildJsonBody later merges the subclass fields, the credentials, and the app
 * package and version into one flat JSON string, while subclasses supply their own keys through
 * addParams.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;
import android.text.TextUtils;

import com.gardebex.bfc.account.auth.client.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractRequest implements IRequest {
    private Map<String, String> params;
    private String clientKey;
    private String clientId;
    private String clientKeyArgument;

    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder<T>> {
        private Map<String, String> params = new HashMap<>();
        private String clientKey;
        private String clientId;
        private String clientKeyArgument;

        /**
         * Checks only the three shared credentials; each subclass build calls it before its own
         * checks.
         */
        void validateRequired() {
            Utils.requireNonEmpty(clientKey, "clientKey");
            Utils.requireNonEmpty(clientId, "clientId");
            Utils.requireNonEmpty(clientKeyArgument, "clientKeyArgument");
        }

        public T setClientId(String clientId) {
            this.clientId = clientId;
            return (T) this;
        }

        public T setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return (T) this;
        }

        public T setClientKeyArgument(String clientKeyArgument) {
            this.clientKeyArgument = clientKeyArgument;
            return (T) this;
        }
    }

    AbstractRequest(Context context, Builder builder) {
        // Copies the builder map, so later changes to the builder do not alter this request.
        this.params = new HashMap<>(builder.params);
        this.clientKey = builder.clientKey;
        this.clientId = builder.clientId;
        this.clientKeyArgument = builder.clientKeyArgument;
    }

    @Override
    public final String buildJsonBody(Context context, String authClientSettings) {
        Utils.requireNonNull(context, "context == null");
        // Works on a fresh copy each call, so repeated calls never add keys to the stored params;
        // subclass keys go in first, so the shared keys written below replace any subclass key of
        // the same name.
        Map<String, String> params = addParams(context, new HashMap<>(this.params));
        params.put("packageName", context.getPackageName());
        params.put("clientKey", clientKey);
        params.put("clientId", clientId);
        params.put("clientKeyArgument", clientKeyArgument);
        params.put("versionName", Utils.getVersionName(context));
        params.put("versionCode", String.valueOf(Utils.getVersionCode(context)));
        // A null or empty settings string is left out of the body.
        if (!TextUtils.isEmpty(authClientSettings)) {
            params.put("authClientSettings", authClientSettings);
        }
        return new JSONObject(params).toString();
    }

    abstract Map<String, String> addParams(Context context, Map<String, String> params);
}
