/*
 * Contract for a request: a numeric type and a JSON body.
 */
package com.gardebex.bfc.account.auth.client.request;

import android.content.Context;

public interface IRequest {
    int getRequestType();

    String buildJsonBody(Context context, String authClientSettings);
}
