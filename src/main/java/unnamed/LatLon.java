/*
 * Plain mutable holder for one latitude and longitude pair.
 */
package unnamed;

public final class LatLon {
    public double latitude;
    public double longitude;
}
