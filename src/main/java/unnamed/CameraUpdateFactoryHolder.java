/*
 * Static entry point that builds CameraUpdate objects through a process-wide factory delegate,
 * which MapsInitializer.initialize assigns. Calls made before that fail in getFactory with the
 * not-initialized message.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactoryHolder {
    static CameraUpdateFactoryDelegate delegate;

    private static CameraUpdateFactoryDelegate getFactory() {
        return Preconditions.checkNotNull(delegate, "CameraUpdateFactory is not initialized");
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        try {
            // A RemoteException from the factory is rethrown as the unchecked MapRemoteException,
            // so callers need no try block.
            return new CameraUpdate(getFactory().newLatLng(latLng));
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        try {
            return new CameraUpdate(getFactory().newCameraPosition(cameraPosition));
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }
}
