package unnamed;

/**
 * Extent of a chart in degrees, filled by ChartSorter.setBounds: X is longitude, Y is latitude.
 * span is the larger side, fractionX / fractionY the half-difference of the sides relative to
 * span, and diagonalKm the distance between the corners.
 */
public final class StyleData {
    public double minX;
    public double maxX;
    public double minY;
    public double maxY;
    public double deltaX;
    public double deltaY;
    /**
     * For a chart 4 degrees wide and 2 high, span is 4.
     */
    public double span;
    public double fractionX;
    public double fractionY;
    public double centerX;
    public double centerY;
    public double diagonalKm;
}
