/*
 * Mutable pair of latitude and longitude in doubles, both starting at zero.
 */
package unnamed;

public final class GeoPoint {
  public double latitude=0.0f;
  public double longitude=0.0f;
}
