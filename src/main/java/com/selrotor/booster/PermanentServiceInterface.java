package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with two argument-free calls. DESCRIPTOR must be identical in Stub, Proxy and
 * the peer process.
 */
public interface PermanentServiceInterface extends IInterface {

    public abstract static class Stub extends Binder implements PermanentServiceInterface {

        public Stub() {
            this.attachInterface(this, "com.tormerio.device.permanent.PermanentServiceInterface");
        }

        /**
         * Returns the local Stub when caller and service share a process, so calls are direct.
         * Otherwise it wraps the binder in a Proxy that marshals through transact.
         */
        public static PermanentServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.tormerio.device.permanent.PermanentServiceInterface");
            return (iin != null && iin instanceof PermanentServiceInterface) ?
                    (PermanentServiceInterface) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                // Answers the framework's interface query with the descriptor so the peer can
                // verify which interface it reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.tormerio.device.permanent.PermanentServiceInterface");
                    break;
                }
                case TRANSACTION_PING: {
                    // enforceInterface rejects parcels whose token differs from the one Proxy
                    // writes with writeInterfaceToken.
                    data.enforceInterface("com.tormerio.device.permanent.PermanentServiceInterface");
                    this.ping();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_KEEPALIVE: {
                    data.enforceInterface("com.tormerio.device.permanent.PermanentServiceInterface");
                    this.keepAlive();
                    reply.writeNoException();
                    break;
                }
                default:
                    // Codes not handled here go to Binder's default handling.
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }


        static class Proxy implements PermanentServiceInterface {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes the call synchronous, and readException rethrows any exception
                    // the remote side wrote into the reply.
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_PING, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally even if transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void keepAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_KEEPALIVE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes must match on both sides; renumbering them breaks a peer built with the old
         * values.
         */
        static final int TRANSACTION_PING = FIRST_CALL_TRANSACTION; // 0x00000001
        static final int TRANSACTION_KEEPALIVE = FIRST_CALL_TRANSACTION + 1; // 0x00000002
    }


    static final String DESCRIPTOR = "com.tormerio.device.permanent.PermanentServiceInterface";

    public void ping() throws RemoteException;

    public void keepAlive() throws RemoteException;

}
