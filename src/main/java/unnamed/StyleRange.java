/*
 * Mutable holder of four float edges plus an int layer identifier.
 */
package unnamed;

public final class StyleRange {
  public float east;
  public float west;
  public float north;
  public float south;
  public int layerId;

}
