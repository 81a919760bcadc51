// Stands in for Play services' ILocationCallback binder interface.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public interface LocationCallback extends IInterface {
	void onLocationResult(LocationResult result) throws RemoteException;

	void onLocationAvailability(LocationAvailability availability) throws RemoteException;
}
