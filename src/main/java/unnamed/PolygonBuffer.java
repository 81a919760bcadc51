/*
 * Plain polygon record: fill and stroke colours, flags, line width, point and ring arrays with
 * counts, and two opaque-white gradient colours.
 */
package unnamed;

public final class PolygonBuffer {

    public float[] fillColor;
    public float[] strokeColor;
    public boolean dashed;
    public boolean visible;
    public boolean antialias;
    public double lineWidth;
    public float[] points;
    public int[] rings;
    public int pointCount;
    public int ringCount;

    public float[] gradientStart = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    public float[] gradientEnd = new float[]{1.0f, 1.0f, 1.0f, 1.0f};

}
