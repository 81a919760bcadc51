/*
 * App-facing callback that receives the public GoogleMap wrapper when ready.
 */
package unnamed;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
