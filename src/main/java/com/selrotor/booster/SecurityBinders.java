package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

/**
 * The interface SecurityService binds out: app and file scans, engine ability switches and virus
 * database updates, each reporting through its callback. Written as aidl compiles it; in the
 * service's own process asInterface hands back the service object itself.
 */
public interface SecurityBinders extends IInterface {

    abstract class SecurityStub extends Binder implements SecurityBinders {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.security.ISecurityService";

        static final int TRANSACTION_startSecurityCheck = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startEngineScan = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopEngineScan = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startMonitoring = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopMonitoring = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startSecurityScan = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_startAppScan = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_stopAppScan = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_linkDeathWatcher = IBinder.FIRST_CALL_TRANSACTION + 8;

        public SecurityStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SecurityBinders asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof SecurityBinders) {
                return (SecurityBinders) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_startSecurityCheck || code > TRANSACTION_linkDeathWatcher) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startSecurityCheck:
                    startSecurityCheck(EngineResultCallback.EngineResultStub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_startEngineScan: {
                    int scanFlag = data.readInt();
                    startEngineScan(scanFlag, EngineCallback.EngineCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_stopEngineScan:
                    stopEngineScan();
                    break;
                case TRANSACTION_startMonitoring: {
                    boolean force = data.readInt() != 0;
                    startMonitoring(force, MonitorCallback.MonitorCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_stopMonitoring:
                    stopMonitoring();
                    break;
                case TRANSACTION_startSecurityScan: {
                    List<HSSecurityInfo> infos = data.createTypedArrayList(HSSecurityInfo.CREATOR);
                    startSecurityScan(infos, ScanCallback.ScanCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_startAppScan: {
                    int scanType = data.readInt();
                    HSAppFilter filter = data.readInt() != 0 ? HSAppFilter.CREATOR.createFromParcel(data) : null;
                    startAppScan(scanType, filter, ScanCallback.ScanCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_stopAppScan:
                    stopAppScan();
                    break;
                default:
                    linkDeathWatcher(data.readStrongBinder());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        static class Proxy implements SecurityBinders {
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

            /** Blocking call; an exception thrown by the service comes back through readException. */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static IBinder binderOf(IInterface callback) {
                return callback == null ? null : callback.asBinder();
            }

            @Override
            public void startSecurityCheck(EngineResultCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(binderOf(callback));
                call(TRANSACTION_startSecurityCheck, data);
            }

            @Override
            public void startEngineScan(int scanFlag, EngineCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(scanFlag);
                data.writeStrongBinder(binderOf(callback));
                call(TRANSACTION_startEngineScan, data);
            }

            @Override
            public void stopEngineScan() throws RemoteException {
                call(TRANSACTION_stopEngineScan, obtain());
            }

            @Override
            public void startMonitoring(boolean force, MonitorCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(force ? 1 : 0);
                data.writeStrongBinder(binderOf(callback));
                call(TRANSACTION_startMonitoring, data);
            }

            @Override
            public void stopMonitoring() throws RemoteException {
                call(TRANSACTION_stopMonitoring, obtain());
            }

            @Override
            public void startSecurityScan(List<HSSecurityInfo> infos, ScanCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeTypedList(infos);
                data.writeStrongBinder(binderOf(callback));
                call(TRANSACTION_startSecurityScan, data);
            }

            @Override
            public void startAppScan(int scanType, HSAppFilter filter, ScanCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(scanType);
                if (filter != null) {
                    data.writeInt(1);
                    filter.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(binderOf(callback));
                call(TRANSACTION_startAppScan, data);
            }

            @Override
            public void stopAppScan() throws RemoteException {
                call(TRANSACTION_stopAppScan, obtain());
            }

            @Override
            public void linkDeathWatcher(IBinder binder) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(binder);
                call(TRANSACTION_linkDeathWatcher, data);
            }
        }
    }

    /** Checks whether the engine or the virus database has a new version. */
    void startSecurityCheck(EngineResultCallback callback) throws RemoteException;

    /** Switches the engine to ability mode scanFlag (1 standard, 2 the large AVT database). */
    void startEngineScan(int scanFlag, EngineCallback callback) throws RemoteException;

    void stopEngineScan() throws RemoteException;

    /** Updates the virus database; force marks the update as asked for by the user. */
    void startMonitoring(boolean force, MonitorCallback callback) throws RemoteException;

    void stopMonitoring() throws RemoteException;

    /** Scans the given apps and files. */
    void startSecurityScan(List<HSSecurityInfo> infos, ScanCallback callback) throws RemoteException;

    /** Scans the installed apps (1), the files on the storage (2) or both (3). */
    void startAppScan(int scanType, HSAppFilter filter, ScanCallback callback) throws RemoteException;

    void stopAppScan() throws RemoteException;

    void linkDeathWatcher(IBinder binder) throws RemoteException;
}
