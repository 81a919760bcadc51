/*
 * Receiving side of the location listener binder interface. asInterface picks a local or a proxy
 * implementation for a binder, and dispatchTransaction decodes code 1 into onLocationChanged for
 * subclasses to implement, returning false for any other code.
 */
package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LocationListenerStub extends RemoteStub implements LocationListenerInterface {
    public static LocationListenerInterface asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        // A same-process binder returns its own object directly; any other binder is wrapped in a
        // LocationListenerProxy.
        return queryLocalInterface instanceof LocationListenerInterface ? (LocationListenerInterface) queryLocalInterface : new LocationListenerProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel) throws RemoteException {
        if (i != 1) {
            return false;
        }
        onLocationChanged(MapParcelUtils.readParcelable(parcel, Location.CREATOR));
        return true;
    }

    protected LocationListenerStub() {
        super(null);
    }
}
