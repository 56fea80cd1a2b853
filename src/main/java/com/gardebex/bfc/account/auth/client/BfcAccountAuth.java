/*
 * Public entry point to the client. Builder.build creates an implementation with default Settings,
 * init binds and registers callbacks, request sends work, and release tears everything down. Every
 * result or error arrives through CallBack.onResult as the request type, the request JSON and the
 * response JSON.
 */
package com.gardebex.bfc.account.auth.client;

import android.content.Context;

import com.gardebex.bfc.account.auth.client.request.IRequest;

public interface BfcAccountAuth {

    interface CallBack {
        void onResult(int requestType, String request, String response);
    }


    interface ConnectionListener {
        void onDisconnected();

        void onConnected();
    }


    void request(Context context, IRequest request);


    void release(Context context);


    boolean init(Context context, CallBack callBack, ConnectionListener connectionListener);

    class Builder {

        private Settings settings;

        public Builder() {
            settings = new Settings();
        }

        public BfcAccountAuth build(Context context) {
            Utils.requireNonNull(context, "context cannot be null!!!");
            return new BfcAccountAuthImpl(context.getApplicationContext(), settings);
        }

    }


}
