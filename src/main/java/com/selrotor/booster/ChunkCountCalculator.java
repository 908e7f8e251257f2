/*
 * Lets a caller turn a size into a chunk count across processes, along with the Binder code that
 * carries the call. Stub.asInterface gives callers either the local Stub subclass or a Proxy. The
 * Proxy writes the interface token and the size into a Parcel, sends transaction 1 and reads an
 * int back. Stub.onTransact reads the same layout on the receiving side and passes the size to the
 * subclass's calculateChunkCount.
 */
package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ChunkCountCalculator extends IInterface {

    int calculateChunkCount(long size) throws RemoteException;


    public static abstract class Stub extends Binder implements ChunkCountCalculator {

        static class Proxy implements ChunkCountCalculator {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int calculateChunkCount(long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // This token must equal the descriptor that the Stub registers with
                    // attachInterface and checks with enforceInterface, or the receiving side
                    // rejects the call.
                    data.writeInterfaceToken("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
                    data.writeLong(size);
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the remote side reported. Only when none was reported
                    // does the int that follows hold the result.
                    reply.readException();
                    int calculatedCount = reply.readInt();
                    return calculatedCount;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
        }

        /**
         * Returns null for a null binder. A same-process object of this type is returned directly,
         * so no parceling happens. Any other binder is wrapped in a new Proxy.
         */
        public static ChunkCountCalculator asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iIn = iBinder.queryLocalInterface("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
            if (iIn == null || !(iIn instanceof ChunkCountCalculator)) {
                return new Proxy(iBinder);
            }
            return (ChunkCountCalculator) iIn;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
                    // Reads happen in the order the Proxy wrote them: token, then one long.
                    int chunkCount = calculateChunkCount(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(chunkCount);
                    return true;
                // Answers this code with the descriptor string alone, without calling the
                // implementation.
                case 1598968902:
                    reply.writeString("com.ss.android.socialbase.downloader.depend.IChunkCntAidlCalculator");
                    return true;
                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
