package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What SecurityService tells a client about a virus database update (UpdateManager).
 * Written as aidl compiles it, so the client's stub is reached from the service's process too.
 */
public interface MonitorCallback extends IInterface {

    abstract class MonitorCallbackStub extends Binder implements MonitorCallback {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.security.IMonitorCallback";

        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public MonitorCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MonitorCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof MonitorCallback) {
                return (MonitorCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readInt());
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish(data.readLong());
                    return true;
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onError(errorCode, data.readString());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls are one-way, so the update's threads never wait on a client. */
        static class Proxy implements MonitorCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                send(TRANSACTION_onStart, obtain());
            }

            @Override
            public void onProgress(int percent) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(percent);
                send(TRANSACTION_onProgress, data);
            }

            @Override
            public void onFinish(long result) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(result);
                send(TRANSACTION_onFinish, data);
            }

            @Override
            public void onError(int errorCode, String message) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(errorCode);
                data.writeString(message);
                send(TRANSACTION_onError, data);
            }
        }
    }

    void onStart() throws RemoteException;

    void onProgress(int percent) throws RemoteException;

    /** @param result the engine's update result, 0 when nothing had to be fetched */
    void onFinish(long result) throws RemoteException;

    void onError(int errorCode, String message) throws RemoteException;
}
