// Stands in for Play services' fused location provider client: fixes come from Android's
// LocationManager (GPS provider) and reach each registered callback on its holder's looper.
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FusedLocationClient {
	private final LocationManager locationManager;
	private final Map<LocationResultCallback, LocationListener> listeners = new HashMap<LocationResultCallback, LocationListener>();

	FusedLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** GPS fixes at most once per fastest interval; each reaches the callback as a one-fix result. */
	public void registerListener(RegisterUpdatesCall register, UnregisterUpdatesCall unregister) {
		final LocationResultCallback callback = register.holder.listener;
		LocationListener bridge = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
			}
		};
		// Only the GPS provider and fastestInterval are used, unlike Play services, which weighs
		// the whole request; unregister is ignored.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, register.request.request.fastestInterval, 0f, bridge, register.holder.looper);
		listeners.put(callback, bridge);
	}

	public void removeUpdates(LocationResultCallback callback) {
		LocationListener bridge = listeners.remove(callback);
		if (bridge != null) {
			locationManager.removeUpdates(bridge);
		}
	}
}
