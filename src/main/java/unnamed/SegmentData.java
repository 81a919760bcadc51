package unnamed;

/**
 * Soundings: points are x,y,z triples, pointCount of them, with the depth of each in depths.
 */
final class SegmentData {
    public boolean closed;
    public float[] points;
    public int pointCount;
    public float[] depths;
}
