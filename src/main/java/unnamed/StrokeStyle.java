/*
 * Stroke settings: the constructor starts both scale factors and the default width at 1, alongside
 * private stride constants.
 */
package unnamed;

public final class StrokeStyle {

    public StrokeStyle() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.defaultWidth = 1.0d;
    }

    private static int defaultCount;
    public float scaleX;
    public float scaleY;
    public double defaultWidth;

    private final int stride = 2;
    private final int vstride = 2;
    private final int src_stride = this.stride * 4;

    private final int vertex_floats_stride = this.vstride * 4;

}
