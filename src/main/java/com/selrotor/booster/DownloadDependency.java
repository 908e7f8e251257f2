/*
 * Carries a one-way notification, a task item, a download item and a launch type, to an
 * implementation that may be in another process. Callers get either the local Stub subclass or a
 * Proxy from Stub.asInterface. The Proxy flattens the three arguments into a Parcel in a fixed
 * order and sends transaction 1. Stub.onTransact rebuilds them with the types' CREATOR objects and
 * calls notifyTask. Both sides must keep the same order of flags and fields, or later reads pick
 * up the wrong bytes.
 */
package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadDependency extends IInterface {

    void notifyTask(com.ss.android.socialbase.downloader.f.c taskItem,
            com.ss.android.socialbase.downloader.d.a downloadItem, int taskLaunchType) throws RemoteException;


    public static abstract class Stub extends Binder implements DownloadDependency {

        static class Proxy implements DownloadDependency {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyTask(com.ss.android.socialbase.downloader.f.c taskItem,
                    com.ss.android.socialbase.downloader.d.a downloadItem, int taskLaunchType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
                    // Each nullable object is preceded by an int flag, 1 if present and 0 if null.
                    // For example, a null taskItem with a present downloadItem writes 0, then 1
                    // followed by the download item's fields.
                    if (taskItem != null) {
                        data.writeInt(1);
                        taskItem.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (downloadItem != null) {
                        data.writeInt(1);
                        downloadItem.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The launch type goes last, so the receiver reads it only after both optional
                    // blocks.
                    data.writeInt(taskLaunchType);
                    remote.transact(1, data, reply, 0);
                    // Nothing is returned, but this call still surfaces a failure reported by the
                    // remote side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
        }

        /**
         * Returns null for a null binder, the local object when one of this type lives in this
         * process, and otherwise a new Proxy around the binder.
         */
        public static DownloadDependency asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iIn = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
            if (iIn == null || !(iIn instanceof DownloadDependency)) {
                return new Proxy(iBinder);
            }
            return (DownloadDependency) iIn;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both start as null, so an object whose flag was 0 reaches notifyTask as null.
            com.ss.android.socialbase.downloader.f.c item = null;
            com.ss.android.socialbase.downloader.d.a downloadItem = null;
            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
                    // Any nonzero flag means an object follows, matching the Proxy's 1.
                    if (data.readInt() != 0) {
                        item = com.ss.android.socialbase.downloader.f.c.CREATOR.createFromParcel(data);
                    }
                    if (data.readInt() != 0) {
                        downloadItem = com.ss.android.socialbase.downloader.d.a.CREATOR.createFromParcel(data);
                    }
                    // This third readInt yields the launch type only because both optional blocks
                    // were fully consumed before it.
                    notifyTask(item, downloadItem, data.readInt());
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor string and does not call notifyTask.
                case 1598968902:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadAidlDepend");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
