/*
 * Binder plumbing for a one-method listener, laid out like AIDL output. The stub receives
 * transactions and calls onTopAppChanged in its own process; the proxy turns the same call into a
 * transaction on a remote IBinder. Both sides must use the same descriptor and transaction code,
 * or the stub rejects the call.
 */
package com.selrotor.booster;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * aidl编译为在Java层获取对象
 */
public interface TopAppListener extends android.os.IInterface
{
	/**
	 * Subclasses implement onTopAppChanged. The constructor attaches the object under DESCRIPTOR,
	 * so a lookup in the same process returns it directly.
	 */
	abstract class TopAppListenerStub extends Binder implements TopAppListener {
		private static final String DESCRIPTOR = "com.tormerio.device.monitor.topapp.ITopAppListener";

		public TopAppListenerStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an TopAppListener interface,
		 * generating a proxy if needed.
		 */
		public static TopAppListener asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process, the call goes to the stub object without any Parcel; otherwise
			// a proxy wraps the binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof TopAppListener))) {
				return ((TopAppListener) iin);
			}
			return new TopAppListenerProxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case Const.TRANSACTION_onTopAppChanged: {
                    // Reads in the order the proxy wrote: the interface token, then the package
                    // name.
                    data.enforceInterface(DESCRIPTOR);
					String packageName = data.readString();
                    this.onTopAppChanged(packageName);
                    reply.writeNoException();
                    return true;
                }
				// Answers the framework's descriptor query.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		static class TopAppListenerProxy implements TopAppListener
		{
			private IBinder mRemote;

			TopAppListenerProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * transact with flags 0 blocks until the call returns. readException rethrows an
			 * exception the remote side wrote, and finally recycles both Parcels on every path.
			 */
			@Override public void onTopAppChanged(String packageName) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(Const.TRANSACTION_onTopAppChanged, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		static class Const {
			/**
			 * The first code available for user transactions.
			 */
			static final int TRANSACTION_onTopAppChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		}
	}

	// 当top app变化时，会回调这个接口
	public void onTopAppChanged(String packageName) throws RemoteException;
}
