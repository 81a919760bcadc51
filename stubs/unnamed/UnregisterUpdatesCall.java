// Stands in for the unregister half of Play services' location-updates registration; the
// stand-in client removes updates by callback (removeUpdates), so it keeps nothing.
package unnamed;

public final class UnregisterUpdatesCall {
	public UnregisterUpdatesCall(FusedLocationClient client, ListenerHolder.ListenerKey<LocationResultCallback> key) {
	}
}
