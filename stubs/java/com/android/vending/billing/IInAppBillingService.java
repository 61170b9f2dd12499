// Stand-in for Google Play's in-app billing service interface (AIDL IInAppBillingService): only the calls IabHelper makes
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	// Local binder only: asInterface answers the service object registered in this process
	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() { attachInterface(this, DESCRIPTOR); }

		public static IInAppBillingService asInterface(final IBinder i_oBinder)
		{
			return i_oBinder == null ? null : (IInAppBillingService) i_oBinder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() { return this; }
	}
}
