// Stands in for Play services' IGoogleMapDelegate proxy (maps): a map held by the maps service.
// That service is not here, so every call fails.
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapDelegateProxy extends RemoteProxy implements GoogleMapDelegate {
	public GoogleMapDelegateProxy(IBinder binder) {
		super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
	}

	/**
	 * Every method here throws this instead of sending a binder call, unlike the Play services
	 * proxy, which calls the maps service.
	 */
	private static RemoteException unavailable() {
		return new RemoteException("The maps service is not available");
	}

	@Override
	public void clear() throws RemoteException {
		throw unavailable();
	}

	@Override
	public CameraPosition getCameraPosition() throws RemoteException {
		throw unavailable();
	}

	@Override
	public UiSettingsDelegate getUiSettings() throws RemoteException {
		throw unavailable();
	}

	@Override
	public boolean isTrafficEnabled() throws RemoteException {
		throw unavailable();
	}

	@Override
	public void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException {
		throw unavailable();
	}

	@Override
	public void reset() throws RemoteException {
		throw unavailable();
	}

	@Override
	public void setMapType(int mapType) throws RemoteException {
		throw unavailable();
	}

	@Override
	public void stopAnimation() throws RemoteException {
		throw unavailable();
	}
}
