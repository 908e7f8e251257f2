/*
 * Asks an implementation, possibly in another process, whether to intercept, and gets a boolean
 * back. Stub.asInterface returns the local Stub subclass or wraps the binder in a Proxy. The Proxy
 * sends transaction 1 with only the interface token and turns the reply int into a boolean.
 * Stub.onTransact calls intercept and encodes the answer as 1 or 0.
 */
package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadInterceptor extends IInterface {

    boolean intercept() throws RemoteException;


    public static abstract class Stub extends Binder implements DownloadInterceptor {

        static class Proxy implements DownloadInterceptor {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean intercept() throws RemoteException {
                // Starts as true, so only a reply of exactly 0 gives false. Any other int, for
                // example 2, reads as true.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
                    remote.transact(1, data, reply, 0);
                    // A failure reported by the remote side is thrown here, before the result int
                    // is read.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
        }

        /**
         * Returns null for a null binder. Otherwise it returns the same-process implementation if
         * there is one, or else a Proxy.
         */
        public static DownloadInterceptor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iIn = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
            if (iIn == null || !(iIn instanceof DownloadInterceptor)) {
                return new Proxy(iBinder);
            }
            return (DownloadInterceptor) iIn;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean shouldIntercept = false;
            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
                    shouldIntercept = intercept();
                    reply.writeNoException();
                    // Writes 1 or 0, which the Proxy's check for 0 maps back to the boolean.
                    reply.writeInt(shouldIntercept ? 1 : 0);
                    return true;
                // Answers with the descriptor and does not call intercept.
                case 1598968902:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IDownloadAidlInterceptor");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
