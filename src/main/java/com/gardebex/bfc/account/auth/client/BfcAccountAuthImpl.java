/*
 * Implements the client facade on top of AidlManager. init binds to the companion package and, if
 * the bind succeeds, registers a broadcast receiver for results that arrive later. request checks
 * that the package is installed and that a network is active, then hands the binder call to a
 * background thread. release unbinds and drops the callbacks and the receiver. init passes the
 * same CallBack to this class, to AidlManager and to a newly created receiver, so those result
 * paths report to one place.
 */
package com.gardebex.bfc.account.auth.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.gardebex.bfc.account.auth.client.request.IRequest;

class BfcAccountAuthImpl implements BfcAccountAuth {

    private AidlManager aidlManager;
    private CallBackReceiver receiver = null;

    /**
     * True only when an active network exists and reports connected; a missing ConnectivityManager
     * counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    private BfcAccountAuth.CallBack callBack;

    /**
     * Requires the package to be installed with version code 1 or higher; getVersionCodeForPackage
     * returns -1 if the lookup fails, which also fails this check.
     */
    private boolean isPersonalCenterInstalled(Context context) {
        if (!Utils.isPackageInstalled(context, "com.bbk.personal")) {
            return false;
        }
        return Utils.getVersionCodeForPackage(context, "com.bbk.personal") >= 1;
    }

    BfcAccountAuthImpl(Context context, Settings settings) {
        // L keeps the debug flag in a static field, so the most recently constructed instance
        // decides logging for all of them.
        L.setDebug(settings.isDebug());

        this.aidlManager = new AidlManager(settings);
    }

    @Override
    public void request(final Context context, final IRequest request) {
        Utils.requireNonNull(context, "context == null");
        Utils.requireNonNull(request, "request == null");
        // Checks run on the caller's thread in this order: installed package (error 5000), then
        // network (error 5001). The binder call is queued only when both pass.
        if (!isPersonalCenterInstalled(context)) {
            if (callBack != null) {
                callBack.onResult(request.getRequestType(), request.buildJsonBody(context, null),
                        ErrorCode.createErrorJson("5000", "当前个人中心版本不支持"));
            }
            return;
        }

        if (!isNetworkConnected(context)) {
            if (callBack != null) {
                callBack.onResult(request.getRequestType(), request.buildJsonBody(context, null),
                        ErrorCode.createErrorJson("5001", "No network"));
            }
            return;
        }
        // The binder call blocks, so it runs on the shared pool in ExecutorsUtils and not on the
        // caller's thread.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                aidlManager.request(context, request);
            }
        });
    }

    @Override
    public void release(Context context) {
        Utils.requireNonNull(context, "context == null");
        aidlManager.unbind(context);
        aidlManager.setConnectionListener(null);
        aidlManager.setCallBack(null);
        callBack = null;
        // Unregisters only what init registered; nulling the field lets a later init register a
        // fresh receiver.
        if (receiver != null) {
            receiver.setCallBack(null);
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean init(Context context, CallBack callBack, final ConnectionListener connectionListener) {
        Utils.requireNonNull(context, "context == null");
        this.callBack = callBack;
        aidlManager.setConnectionListener(connectionListener);
        aidlManager.setCallBack(callBack);
        boolean isBind = aidlManager.bind(context, "com.bbk.personal");
        // The receiver is registered only after a successful bind and at most once per instance.
        // Its action is this app's package name plus a fixed suffix, e.g.
        // "a.b.bfc.account.auth.callback.action" for "a.b".
        if (isBind) {
            if (receiver == null) {
                receiver = new CallBackReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(context.getPackageName() + ".bfc.account.auth.callback.action");
                context.registerReceiver(receiver, intentFilter);
                receiver.setCallBack(callBack);
            }
        }
        return isBind;
    }

    static class CallBackReceiver extends BroadcastReceiver {
        private CallBack callBack;

        void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the "bfc-account-auth" bundle are ignored; a bundle missing the
            // type key yields type 0.
            if (callBack == null || intent == null) {
                return;
            }
            Bundle bundle = intent.getBundleExtra("bfc-account-auth");

            if (bundle != null) {
                String request = bundle.getString("bfc-account-auth-request");
                String response = bundle.getString("bfc-account-auth-response");
                int type = bundle.getInt("bfc-account-auth-type");

                L.debugLog("BfcAccountAuth", "type:" + type + " request:" + request + " response:" + response);

                callBack.onResult(type, request, response);
            }
        }
    }

}
