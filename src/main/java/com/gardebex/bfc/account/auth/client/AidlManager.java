/*
 * Binds to an account-auth service that another app exports, and forwards request JSON to it over
 * a binder interface. A request reaches the service only after bind has succeeded and the
 * ServiceConnection has reported the connection. Until then, request answers through the callback
 * with a 5002 error JSON. The connection listener hears about connects and disconnects. unbind
 * clears the bound flag and the interface, so later requests fail in the same way.
 */
package com.gardebex.bfc.account.auth.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.gardebex.bfc.account.auth.client.request.IRequest;

final class AidlManager {

    private String settingsJson;

    /**
     * Non-null only between onServiceConnected and a disconnect, a failed bind or unbind;
     * isConnected reads nothing else.
     */
    private IAccountAuthAidlInterface aidlInterface;

    /**
     * Tracks whether any bindService call succeeded, so unbind calls unbindService only when there
     * is a binding to release.
     */
    private boolean bound;

    private BfcAccountAuth.ConnectionListener connectionListener;

    private BfcAccountAuth.CallBack callBack;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            aidlInterface = IAccountAuthAidlInterface.Stub.asInterface(service);
            L.debugLog("AidlManager", "bind success");
            if (connectionListener != null) {
                connectionListener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            aidlInterface = null;
            L.warn("AidlManager", "bind disconnected");
            if (connectionListener != null) {
                connectionListener.onDisconnected();
            }
        }
    };

    AidlManager(Settings settings) {
        this.settingsJson = settings.toJson();
    }

    private boolean isConnected() {
        return !(aidlInterface == null);
    }

    boolean bind(Context context, String appPackageName) {
        Utils.requireNonNull(context, "context == null");
        Utils.requireNonEmpty(appPackageName, "appPackageName");

        Intent intent;
        try {
            // The action is the target package plus a fixed suffix, e.g. "a.b" gives
            // "a.b.bfc.account.auth.service"; setPackage makes the intent explicit.
            intent = new Intent(appPackageName + ".bfc.account.auth.service");
            intent.setPackage(appPackageName);
            boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The OR keeps the flag true once any bind has succeeded: a true result followed by a
            // false one leaves bound true.
            bound = bound || result;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            aidlInterface = null;
            return false;
        }
    }

    void request(Context context, IRequest request) {
        Utils.requireNonNull(request, "request == null");

        // Not connected means error 5002 through the callback instead of an exception; with no
        // callback the request is dropped without notice.
        if (!isConnected()) {
            if (callBack != null) {
                callBack.onResult(request.getRequestType(),
                        request.buildJsonBody(context, null),
                        ErrorCode.createErrorJson("5002", "使用前先绑定服务"));
            }
            return;
        }
        try {
            // Blocking binder call, run on the executor thread that BfcAccountAuthImpl.request
            // hands it to. The outgoing body is built with settingsJson, while every callback gets
            // the body built with null.
            String response = aidlInterface.process(request.getRequestType(),
                    request.buildJsonBody(context, settingsJson));
            // A "wait" reply produces no callback here; the broadcast receiver that
            // BfcAccountAuthImpl.init registers is the other path that delivers remote responses.
            if (!TextUtils.equals(response, "wait")) {

                if (callBack != null) {
                    callBack.onResult(request.getRequestType(), request.buildJsonBody(context, null), response);
                }
            }
        } catch (Exception e) {
            // Any failure of the call, including a RemoteException, is reported with the same 5002
            // error as an unbound service.
            e.printStackTrace();
            if (callBack != null) {
                callBack.onResult(request.getRequestType(),
                        request.buildJsonBody(context, null),
                        ErrorCode.createErrorJson("5002", "使用前先绑定服务"));
            }
        }
    }

    void setCallBack(BfcAccountAuth.CallBack callBack) {
        this.callBack = callBack;
    }

    void setConnectionListener(BfcAccountAuth.ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    void unbind(Context context) {
        if (context == null) {
            return;
        }
        // Exceptions from unbindService are printed and ignored, so the flag and interface below
        // are still reset.
        if (this.bound) {
            try {
                context.unbindService(this.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bound = false;
        aidlInterface = null;
    }
}
