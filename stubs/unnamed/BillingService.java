// Stands in for the store's in-app billing v3 service interface (the IInAppBillingService binder
// contract bound by Intent "com.android.vending.billing.InAppBillingService.BIND"): only the calls
// the app makes.
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BillingService extends IInterface {
	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Service side of the contract; only a service in this process is reachable. */
	abstract class Stub extends Binder implements BillingService {
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static BillingService asInterface(IBinder binder) {
			return binder == null ? null : (BillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
