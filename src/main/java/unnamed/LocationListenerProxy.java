/*
 * Client-side proxy that sends each Location to a remote listener as a parcelable under
 * transaction code 1, which LocationListenerStub decodes; no reply is read.
 */
package unnamed;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class LocationListenerProxy extends RemoteProxy implements LocationListenerInterface {
    LocationListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public final void onLocationChanged(Location location) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.writeParcelable(obtainParcel, location);
        transactNoResult(1, obtainParcel);
    }
}
