// Stands in for Play services' LocationCallback class: receives batches of fixes from the fused
// location provider.
package unnamed;

import com.google.android.gms.location.LocationResult;

public abstract class LocationResultCallback {
	public void onLocationResult(LocationResult result) {
	}
}
