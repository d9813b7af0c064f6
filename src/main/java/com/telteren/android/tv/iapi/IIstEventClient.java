/*
 * Defines a binder interface with one call, onKeyEvent, that delivers a KeyEvent to a client and
 * returns a boolean. Stub is the receiving side: onTransact unpacks the event and calls the
 * implementation, then replies with the result. Proxy is the sending side: it writes the interface
 * token, a presence flag and the event, then reads the boolean back. asInterface returns the local
 * object when the binder lives in this process and otherwise wraps the binder in a Proxy.
 */
package com.telteren.android.tv.iapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IIstEventClient extends IInterface {

	public abstract class Stub extends Binder implements IIstEventClient {

		private static final String DESCRIPTOR = "com.telteren.android.tv.iapi.IIstEventClient";

		/**
		 * Both Stub and Proxy use this code, so the two sides match only while this constant is
		 * shared.
		 */
		static final int TRANSACTION_onKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IIstEventClient asInterface(IBinder obj) {

			if (obj == null) {
				return null;
			}

			// A non-null result means the binder is in this process, so calls go straight to the
			// object with no parceling.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

			if (iface != null && iface instanceof IIstEventClient) {
				return (IIstEventClient) iface;
			}

			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			switch (code) {
			case TRANSACTION_onKeyEvent:
				// Throws if the caller did not write this DESCRIPTOR with writeInterfaceToken
				// first.
				data.enforceInterface(DESCRIPTOR);

				KeyEvent in = null;

				// Presence flag written by Proxy: 0 means a null event, any other value means a
				// KeyEvent follows.
				if (0 != data.readInt()) {
					in = KeyEvent.CREATOR.createFromParcel(data);
				} else {
					in = null;
				}

				boolean _result = onKeyEvent(in);

				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false.
				reply.writeInt(_result ? 1 : 0);
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}

			// Codes not handled here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IIstEventClient {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean onKeyEvent(KeyEvent event) throws RemoteException {

				boolean _result = true;

				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();

				try {
					_data.writeInterfaceToken(DESCRIPTOR);

					if (event != null) {
						_data.writeInt(1);
						event.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_onKeyEvent, _data, _reply, 0);
					// Rethrows any exception the remote side wrote, before the result int is read.
					_reply.readException();
					_result = (0 == _reply.readInt()) ? false : true;

				} finally {
					// In finally, so both parcels are recycled even when transact throws.
					_reply.recycle();
					_data.recycle();
				}

				return _result;
			}

		}
	}

	public boolean onKeyEvent(KeyEvent event) throws RemoteException;

}
