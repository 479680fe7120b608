// Stand-in for ONE store IAP v5's AIDL interface (vendor SDK, not served): local binder only, no transactions.
package com.onestore.extern.iap;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppPurchaseService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName) throws RemoteException;

	Bundle getProductDetails(int apiVersion, String packageName, String productType, Bundle query) throws RemoteException;

	Bundle getPurchaseIntent(int apiVersion, String packageName, String productId, String productName, String productType, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) throws RemoteException;

	Bundle consumePurchase(int apiVersion, String packageName, String purchaseId) throws RemoteException;

	abstract class Stub extends Binder implements IInAppPurchaseService {
		static final String DESCRIPTOR = "com.onestore.extern.iap.IInAppPurchaseService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder from another process gives null here, unlike AIDL-generated stubs, which wrap
		 * it in a proxy.
		 */
		public static IInAppPurchaseService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppPurchaseService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
