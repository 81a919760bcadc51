// Stands in for Play services' IUiSettingsDelegate binder interface (maps): the map's gesture and
// control switches, as the bundled UiSettingsProxy calls them.
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Setters take no boolean, unlike Play services' interface.
 */
public interface UiSettingsDelegate extends IInterface {
	void setAllGesturesEnabled() throws RemoteException;

	void setCompassEnabled() throws RemoteException;

	void setIndoorLevelPickerEnabled() throws RemoteException;

	void setMapToolbarEnabled() throws RemoteException;

	void setMyLocationButtonEnabled() throws RemoteException;

	void setRotateGesturesEnabled() throws RemoteException;

	void setScrollGesturesEnabled() throws RemoteException;

	void setTiltGesturesEnabled() throws RemoteException;

	void setZoomGesturesEnabled() throws RemoteException;
}
