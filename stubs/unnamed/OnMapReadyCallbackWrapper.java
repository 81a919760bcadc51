// Stands in for Play services' map-ready binder callback (maps): hands the map the maps service
// made to the app's OnMapReadyCallback.
package unnamed;

public final class OnMapReadyCallbackWrapper extends MapReadyCallbackStub {
	private final OnMapReadyCallback callback;

	public OnMapReadyCallbackWrapper(OnMapReadyCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onMapReady(GoogleMapDelegate delegate) {
		callback.onMapReady(new GoogleMap(delegate));
	}
}
