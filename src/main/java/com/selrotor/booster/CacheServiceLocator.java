package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * What JunkService binds out: start a file scan that reports to a CacheCleanServiceInterface, or
 * cancel it. Written as aidl compiles it; wrap() hands back the service object itself in its own
 * process and a proxy anywhere else.
 */
public interface CacheServiceLocator extends IInterface {

    abstract class CacheServiceProxy extends Binder implements CacheServiceLocator {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.junk.ICacheCleanService";

        static final int TRANSACTION_startClean = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelClean = IBinder.FIRST_CALL_TRANSACTION + 1;

        public CacheServiceProxy() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CacheServiceLocator wrap(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CacheServiceLocator) {
                return (CacheServiceLocator) iin;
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
                case TRANSACTION_startClean: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean junkCacheOnly = data.readInt() != 0;
                    List<String> ignoredPaths = data.createStringArrayList();
                    long minFileSize = data.readLong();
                    CacheCleanServiceInterface listener =
                            CacheCleanServiceInterface.CacheCleanServiceStub.asInterface(data.readStrongBinder());
                    startClean(junkCacheOnly, ignoredPaths, minFileSize, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelClean:
                    data.enforceInterface(DESCRIPTOR);
                    cancelClean();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CacheServiceLocator {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startClean(boolean junkCacheOnly, List<String> ignoredPaths, long minFileSize,
                    CacheCleanServiceInterface listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(junkCacheOnly ? 1 : 0);
                    data.writeStringList(ignoredPaths);
                    data.writeLong(minFileSize);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startClean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelClean() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelClean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Walks the shared storage for junk files and reports them to listener; a scan already running
     * is cancelled first.
     *
     * @param junkCacheOnly leave APK files out and report only temporary, log, empty and ad files
     * @param ignoredPaths  files and folders the walk skips
     * @param minFileSize   files smaller than this are not reported
     */
    void startClean(boolean junkCacheOnly, List<String> ignoredPaths, long minFileSize,
            CacheCleanServiceInterface listener) throws RemoteException;

    void cancelClean() throws RemoteException;
}
