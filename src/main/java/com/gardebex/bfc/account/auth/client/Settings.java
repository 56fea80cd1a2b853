/*
 * Holds client options and serializes them for the service. toJson emits "isDebugUrl" and "host",
 * while debug only switches logging. With the defaults both flags are false and host is null, so
 * put removes the "host" key and the JSON is {"isDebugUrl":false}.
 */
package com.gardebex.bfc.account.auth.client;

import org.json.JSONException;
import org.json.JSONObject;

class Settings {
    private boolean debug;
    private boolean debugUrl;
    private String host;

    Settings() {
        debug = false;
        debugUrl = false;
    }

    boolean isDebug() {
        return debug;
    }

    /**
     * Json化
     *
     * @return json 字符串
     */
    String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isDebugUrl", debugUrl);
            jsonObject.put("host", host);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
