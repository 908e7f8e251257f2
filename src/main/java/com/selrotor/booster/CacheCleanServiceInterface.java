package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

/**
 * The callback JunkService reports a file scan through: each file found, the end of the walk, the
 * total size, or an error. Written as aidl compiles it, so the service may run in another
 * process; in the same process asInterface hands back the caller's own object.
 */
public interface CacheCleanServiceInterface extends IInterface {

    abstract class CacheCleanServiceStub extends Binder implements CacheCleanServiceInterface {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.junk.ICacheCleanListener";

        static final int TRANSACTION_onFileFound = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onScanCompleted = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onScanError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public CacheCleanServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CacheCleanServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CacheCleanServiceInterface) {
                return (CacheCleanServiceInterface) iin;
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
                case TRANSACTION_onFileFound: {
                    data.enforceInterface(DESCRIPTOR);
                    int current = data.readInt();
                    int total = data.readInt();
                    HSCommonFileCache cacheFile = data.readInt() != 0
                            ? HSCommonFileCache.CREATOR.createFromParcel(data) : null;
                    onFileFound(current, total, cacheFile);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onScanCompleted:
                    data.enforceInterface(DESCRIPTOR);
                    onScanCompleted(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onScanError: {
                    data.enforceInterface(DESCRIPTOR);
                    int error = data.readInt();
                    onScanError(error, data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CacheCleanServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFileFound(int current, int total, HSCommonFileCache cacheFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(current);
                    data.writeInt(total);
                    if (cacheFile != null) {
                        data.writeInt(1);
                        cacheFile.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onFileFound, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException {
                call(TRANSACTION_onFinished);
            }

            @Override
            public void onScanCompleted(long totalSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(totalSize);
                    remote.transact(TRANSACTION_onScanCompleted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanError(int error, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onScanError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * One more file matched the rules; current of total tells how far the walk has got.
     */
    void onFileFound(int current, int total, HSCommonFileCache cacheFile) throws RemoteException;

    /**
     * The walk is over; onScanCompleted follows with the total.
     */
    void onFinished() throws RemoteException;

    void onScanCompleted(long totalSize) throws RemoteException;

    void onScanError(int error, String message) throws RemoteException;
}
