/*
 * Mutable holder for a rectangle's minimum and maximum X and Y.
 */
package unnamed;

public final class Bounds {
  public double minX;
  public double minY;
  public double maxX;
  public double maxY;

}
