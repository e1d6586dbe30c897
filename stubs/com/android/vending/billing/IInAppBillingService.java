// Stand-in for Google Play's in-app billing service interface (the AIDL com.android.vending.billing.IInAppBillingService,
// API 3), written as a plain Binder interface with its Stub (service side) and Proxy (caller side).
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds "ITEM_ID_LIST"; the answer "RESPONSE_CODE" and "DETAILS_LIST" (JSON strings). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** The answer holds "RESPONSE_CODE" and "BUY_INTENT" (a PendingIntent). */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		/**
		 * CONSUME is FIRST_CALL_TRANSACTION + 3 here. In Google Play's AIDL, getPurchases sits
		 * between getBuyIntent and consumePurchase, so consumePurchase is + 4 there, and this
		 * interface has no getPurchases.
		 */
		static final int IS_SUPPORTED = FIRST_CALL_TRANSACTION, SKU_DETAILS = IS_SUPPORTED + 1, BUY_INTENT = IS_SUPPORTED + 2,
				CONSUME = IS_SUPPORTED + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < IS_SUPPORTED || code > CONSUME)
				return super.onTransact(code, data, reply, flags);
			data.enforceInterface(DESCRIPTOR);
			int api = data.readInt();
			String pkg = data.readString();
			reply.writeNoException();
			if (code == IS_SUPPORTED)
				reply.writeInt(isBillingSupported(api, pkg, data.readString()));
			else if (code == SKU_DETAILS)
				reply.writeBundle(getSkuDetails(api, pkg, data.readString(), data.readBundle(getClass().getClassLoader())));
			else if (code == BUY_INTENT)
				reply.writeBundle(getBuyIntent(api, pkg, data.readString(), data.readString(), data.readString()));
			else
				reply.writeInt(consumePurchase(api, pkg, data.readString()));
			return true;
		}
	}

	class Proxy implements IInAppBillingService {
		private final IBinder mRemote;

		Proxy(IBinder remote) {
			mRemote = remote;
		}

		@Override
		public IBinder asBinder() {
			return mRemote;
		}

		/** Sends api, package and the string arguments (and a bundle, if any); returns the reply. */
		private Parcel call(int code, int api, String pkg, Bundle bundle, String... args) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(Stub.DESCRIPTOR);
				data.writeInt(api);
				data.writeString(pkg);
				for (String arg : args)
					data.writeString(arg);
				if (bundle != null)
					data.writeBundle(bundle);
				mRemote.transact(code, data, reply, 0);
				reply.readException();
				return reply;
			} catch (RemoteException | RuntimeException e) {
				reply.recycle();
				throw e;
			} finally {
				data.recycle();
			}
		}

		private static int readInt(Parcel reply) {
			int value = reply.readInt();
			reply.recycle();
			return value;
		}

		private Bundle readBundle(Parcel reply) {
			Bundle value = reply.readBundle(getClass().getClassLoader());
			reply.recycle();
			return value;
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
			return readInt(call(Stub.IS_SUPPORTED, apiVersion, packageName, null, type));
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
			return readBundle(call(Stub.SKU_DETAILS, apiVersion, packageName, skusBundle, type));
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
				throws RemoteException {
			return readBundle(call(Stub.BUY_INTENT, apiVersion, packageName, null, sku, type, developerPayload));
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
			return readInt(call(Stub.CONSUME, apiVersion, packageName, null, purchaseToken));
		}
	}
}
