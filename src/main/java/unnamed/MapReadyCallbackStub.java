/*
 * Receiving side of the map-ready binder callback. Only FIRST_CALL_TRANSACTION is handled: it
 * decodes the incoming binder into a GoogleMapDelegate, passes it to the subclass's onMapReady,
 * then writes a no-exception reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class MapReadyCallbackStub extends RemoteStub implements MapReadyCallback {
    public MapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        if (i != FIRST_CALL_TRANSACTION) {
            return false;
        }
        IBinder binder = parcel.readStrongBinder();
        GoogleMapDelegate googleMapDelegate;
        // A null binder yields a null delegate; a same-process binder gives its local object, and
        // any other binder is wrapped in GoogleMapDelegateProxy.
        if (binder == null) {
            googleMapDelegate = null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            googleMapDelegate = queryLocalInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) queryLocalInterface : new GoogleMapDelegateProxy(binder);
        }
        onMapReady(googleMapDelegate);
        parcel2.writeNoException();
        return true;
    }
}
