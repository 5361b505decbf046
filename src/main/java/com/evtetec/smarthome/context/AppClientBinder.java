package com.evtetec.smarthome.context;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder of AppClientService: interface AppClientBinder { void keepOn(); }, written by hand.
 * The service runs in the app's own process, so a bound client always gets the local Stub.
 * keepOn tells the service's daemon that a client is still bound.
 */
public interface AppClientBinder extends IInterface {

	void keepOn() throws RemoteException;

	abstract class Stub extends Binder implements AppClientBinder {
		private static final String DESCRIPTOR = "com.evtetec.smarthome.context.AppClientBinder";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AppClientBinder asInterface(IBinder obj) {
			return obj == null ? null : (AppClientBinder) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
