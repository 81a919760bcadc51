package unnamed;

/**
 * Both colours default to opaque white as RGBA, and visible starts false.
 */
public final class StyleSpec {

    public boolean visible = false;
    public float[] vertices;
    public int[] indices;
    public boolean filled;
    public float[] fillColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    public float[] strokeColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
    public int colorIndex;
    public int styleId;
}
