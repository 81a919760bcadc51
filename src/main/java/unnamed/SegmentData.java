package unnamed;

/**
 * Polyline data: points are x,y,z triples, pointCount of them, with segmentLengths per segment.
 */
final class SegmentData {
    public boolean closed;
    public float[] points;
    public int pointCount;
    public float[] segmentLengths;
}
