package unnamed;

//bounding box; see BoundsCalculator for how the corners are filled
public final class BoundingBox {

    /**
     * BoundsCalculator puts the largest coordinate per axis in minCorner and the smallest in
     * maxCorner.
     */
    public float[] minCorner = new float[3];
    public float[] maxCorner = new float[3];

    /**
     * Holds minCorner - maxCorner. It is never negative once at least one point has been
     * processed.
     */
    public float[] extent = new float[3];

}
