// Stands in for Play services' BitmapDescriptorFactory (maps): holds the marker image factory
// MapsInitializer sets.
package unnamed;

public final class BitmapDescriptorFactoryHolder {
	static BitmapDescriptorFactoryDelegate delegate;
}
