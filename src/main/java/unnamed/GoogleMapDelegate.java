/*
 * Binder interface for remote map operations; every method may throw RemoteException, and
 * GoogleMap uses it for camera position, UI settings and traffic state.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public interface GoogleMapDelegate extends IInterface {
    void clear() throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException;

    void reset() throws RemoteException;

    void setMapType(int mapType) throws RemoteException;

    void stopAnimation() throws RemoteException;
}
