/*
 * Public map handle wrapping a non-null GoogleMapDelegate; each getter calls the delegate and
 * rethrows RemoteException as the unchecked MapRemoteException.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMap {
    /** Basemap types (Maps SDK values). */
    public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_HYBRID = 4;

    public final GoogleMapDelegate delegate;
    /**
     * Cached wrapper, created on the first getUiSettings call and reused afterwards, so the
     * delegate is asked for its UI settings only once per GoogleMap.
     */
    private UiSettings uiSettings;

    public GoogleMap(GoogleMapDelegate googleMapDelegate) {
        this.delegate = Preconditions.checkNotNull(googleMapDelegate);
    }

    public final CameraPosition getCameraPosition() {
        try {
            return this.delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public final UiSettings getUiSettings() {
        try {
            // If the remote call throws, uiSettings stays null and the next call tries again.
            if (this.uiSettings == null) {
                this.uiSettings = new UiSettings(this.delegate.getUiSettings());
            }
            return this.uiSettings;
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }

    public final boolean isTrafficEnabled() {
        try {
            return this.delegate.isTrafficEnabled();
        } catch (RemoteException e) {
            throw new MapRemoteException(e);
        }
    }
}
