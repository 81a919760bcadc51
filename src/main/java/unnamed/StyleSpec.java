package unnamed;

/**
 * Both colours default to opaque white as RGBA, and fill starts false.
 */
public final class StyleSpec {

    public boolean fill = false;
    public float[] vertices;
    public int[] indices;
    public boolean outline;
    public float[] fillColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    public float[] strokeColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    public int partCount;
    public int pointCount;
}
