/*
 * Marker interface for the map fragment's lifecycle delegate, adding nothing.
 */
package unnamed;

public interface MapFragmentDelegate extends LifecycleDelegate {
}
