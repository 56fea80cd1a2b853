/*
 * Hand-written binder contract for the account-auth service: process sends a request type and a
 * JSON string and returns the service's reply string. Stub.asInterface uses the binder's
 * same-process implementation when it has one. Otherwise it wraps the binder in Proxy, which
 * marshals the call into a Parcel transaction.
 */
package com.gardebex.bfc.account.auth.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountAuthAidlInterface extends IInterface {

    String process(int requestType, String json) throws RemoteException;

    abstract class Stub extends Binder implements IAccountAuthAidlInterface {

        public static IAccountAuthAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // This descriptor is also written as the interface token in Proxy.process, so the two
            // strings must stay identical.
            IInterface i = binder.queryLocalInterface("com.gardebex.bfc.account.auth.IAccountAuthAidlInterface");
            if (i != null && i instanceof IAccountAuthAidlInterface) {
                return (IAccountAuthAidlInterface) i;
            } else {
                return new Proxy(binder);
            }
        }

        private static class Proxy implements IAccountAuthAidlInterface {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String process(int requestType, String json) throws RemoteException {
                Parcel requestParcel = Parcel.obtain();
                Parcel responseParcel = Parcel.obtain();
                try {
                    requestParcel.writeInterfaceToken("com.gardebex.bfc.account.auth.IAccountAuthAidlInterface");
                    requestParcel.writeInt(requestType);
                    requestParcel.writeString(json);
                    // Transaction code 1 and the write order (int, then string) form the wire
                    // format the service reads back in the same order; flags 0 make the call
                    // synchronous.
                    remote.transact(1, requestParcel, responseParcel, 0);
                    // Rethrows any exception the service wrote into the reply before the result
                    // string is read.
                    responseParcel.readException();
                    return responseParcel.readString();
                } finally {
                    responseParcel.recycle();
                    requestParcel.recycle();
                }
            }
        }
    }
}
