// Stands in for the maps service's entry point in Play services: its factories.
package unnamed;

import android.os.RemoteException;

public interface MapsInitializerDelegate {
	CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() throws RemoteException;

	BitmapDescriptorFactoryDelegate getBitmapDescriptorFactoryDelegate() throws RemoteException;

	MapFragmentRemoteDelegate newMapFragmentDelegate(IObjectWrapper activity) throws RemoteException;
}
