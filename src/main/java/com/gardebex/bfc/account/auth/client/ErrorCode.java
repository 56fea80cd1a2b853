/*
 * Builds the client's error JSON, an object with the string fields "stateCode" and "stateInfo".
 * For example, ("5001", "No network") gives {"stateCode":"5001","stateInfo":"No network"}. It
 * returns null only if JSONObject.put throws.
 */
package com.gardebex.bfc.account.auth.client;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCode {

    /**
     * 返回错误码的json格式
     *
     * @param stateCode 错误码
     * @param stateInfo 错误信息
     * @return json
     */
    public static String createErrorJson(String stateCode, String stateInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("stateCode", stateCode);
            object.put("stateInfo", stateInfo);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
