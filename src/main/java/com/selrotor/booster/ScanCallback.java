package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.security.HSSecurityInfo;

/**
 * What SecurityService tells a client about one app or file scan (SecurityScanner): the total,
 * each scanned path or item, and the end. Written as aidl compiles it, so the client's stub is
 * reached from the service's process as well.
 */
public interface ScanCallback extends IInterface {

    abstract class ScanCallbackStub extends Binder implements ScanCallback {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.security.IScanCallback";

        static final int TRANSACTION_onTotalCount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPathScanned = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onItemScanned = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSucceeded = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 4;

        public ScanCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ScanCallback) {
                return (ScanCallback) iin;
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
                case TRANSACTION_onTotalCount:
                    data.enforceInterface(DESCRIPTOR);
                    onTotalCount(data.readInt());
                    return true;
                case TRANSACTION_onPathScanned: {
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    onPathScanned(progress, data.readString());
                    return true;
                }
                case TRANSACTION_onItemScanned: {
                    data.enforceInterface(DESCRIPTOR);
                    int progress = data.readInt();
                    HSSecurityInfo info = data.readInt() != 0 ? HSSecurityInfo.CREATOR.createFromParcel(data) : null;
                    onItemScanned(progress, info);
                    return true;
                }
                case TRANSACTION_onSucceeded:
                    data.enforceInterface(DESCRIPTOR);
                    onSucceeded();
                    return true;
                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onFailed(errorCode, data.readString());
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Calls are one-way, so the service's scan threads never wait on a client. */
        static class Proxy implements ScanCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onTotalCount(int count) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(count);
                send(TRANSACTION_onTotalCount, data);
            }

            @Override
            public void onPathScanned(int progress, String path) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(progress);
                data.writeString(path);
                send(TRANSACTION_onPathScanned, data);
            }

            @Override
            public void onItemScanned(int progress, HSSecurityInfo info) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(progress);
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                send(TRANSACTION_onItemScanned, data);
            }

            @Override
            public void onSucceeded() throws RemoteException {
                send(TRANSACTION_onSucceeded, obtain());
            }

            @Override
            public void onFailed(int errorCode, String message) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(errorCode);
                data.writeString(message);
                send(TRANSACTION_onFailed, data);
            }
        }
    }

    /** How many items the scan goes through. */
    void onTotalCount(int count) throws RemoteException;

    /** A file that is no APK was scanned; only every hundredth and the last are reported. */
    void onPathScanned(int progress, String path) throws RemoteException;

    /** An app or APK file was scanned, with the engine's verdict. */
    void onItemScanned(int progress, HSSecurityInfo info) throws RemoteException;

    void onSucceeded() throws RemoteException;

    /** 1 canceled, 2 a scan already running, 4 an error, 1001 the engine failed to start. */
    void onFailed(int errorCode, String message) throws RemoteException;
}
