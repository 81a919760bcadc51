// Stands in for Play services' IBitmapDescriptorFactoryDelegate (maps): the maps service's
// factory for marker images.
package unnamed;

public interface BitmapDescriptorFactoryDelegate {
}
