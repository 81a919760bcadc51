/*
 * Client-side proxy that delivers location results and availability changes to a remote callback.
 * Each method writes its single parcelable argument and sends a transaction without reading any
 * reply. Results go under transaction code 1 and availability changes under code 2, so the
 * receiving side has to decode by those codes.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public final class LocationCallbackProxy extends RemoteProxy implements LocationCallback {
    LocationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.writeParcelable(obtainParcel, locationResult);
        transactNoResult(1, obtainParcel);
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationAvailability) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        MapParcelUtils.writeParcelable(obtainParcel, locationAvailability);
        transactNoResult(2, obtainParcel);
    }
}
