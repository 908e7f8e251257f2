package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder MemoryService hands to its clients: it runs AppMemoryManager's scan and stop for
 * them. A scan transaction returns the listed apps; a stop transaction takes package names and
 * returns the bytes freed.
 */
public class MemoryBinderProvider {
    static final String DESCRIPTOR = "com.tormerio.device.clean.memory.MemoryService";
    static final int TRANSACTION_SCAN = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_STOP = IBinder.FIRST_CALL_TRANSACTION + 1;

    private static final IBinder BINDER = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_SCAN: {
                    data.enforceInterface(DESCRIPTOR);
                    HSAppFilter filter = AppUsageQuery.getScanFilter(data.readInt() != 0);
                    List<HSAppMemory> apps = AppMemoryManager.getInstance().scanApps(filter);
                    reply.writeNoException();
                    reply.writeTypedList(apps);
                    return true;
                }
                case TRANSACTION_STOP: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppMemory> apps = new ArrayList<>();
                    for (String packageName : data.createStringArrayList()) {
                        apps.add(new HSAppMemory(packageName));
                    }
                    long freed = AppMemoryManager.getInstance().stopApps(apps, new ArrayList<HSAppMemory>());
                    reply.writeNoException();
                    reply.writeLong(freed);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    public static IBinder getBinder() {
        return BINDER;
    }
}
