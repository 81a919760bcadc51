// Stands in for Play services' IMapFragmentDelegate binder interface (maps): the maps service's
// side of a map fragment.
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

public interface MapFragmentRemoteDelegate {
	IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle savedState) throws RemoteException;

	void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle savedState) throws RemoteException;

	void onCreate(Bundle savedState) throws RemoteException;

	void onResume() throws RemoteException;

	void onSaveInstanceState(Bundle outState) throws RemoteException;

	void onPause() throws RemoteException;

	void onStop() throws RemoteException;

	void onStart() throws RemoteException;

	void onDestroyView() throws RemoteException;

	void onDestroy() throws RemoteException;

	void onLowMemory() throws RemoteException;

	void getMapAsync(MapReadyCallback callback) throws RemoteException;
}
